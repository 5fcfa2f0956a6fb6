// Stand-in for Minecraft (served by no registry): the player, by position only.
package net.minecraft.client.player;

public class LocalPlayer {
    public double x;
    public double y;
    public double z;

    public LocalPlayer(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
