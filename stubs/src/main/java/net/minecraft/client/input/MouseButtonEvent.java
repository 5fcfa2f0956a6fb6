// Stand-in for Minecraft (served by no registry): a mouse click at GUI coordinates; button 0 is the left one.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
