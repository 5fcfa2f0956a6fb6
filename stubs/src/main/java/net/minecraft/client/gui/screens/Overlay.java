// Stand-in for Minecraft (served by no registry): a loading overlay, which the stand-in never shows.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
