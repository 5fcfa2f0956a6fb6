// Stand-in for Minecraft (served by no registry): one line of text, as Font.split gives it.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
