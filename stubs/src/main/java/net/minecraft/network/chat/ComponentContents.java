// Stand-in for Minecraft (served by no registry): what a Component holds.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text in the current language. */
    String text();
}
