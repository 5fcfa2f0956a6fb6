// Stand-in for Minecraft (served by no registry): the singleplayer server, which the stand-in never runs.
package net.minecraft.client.server;

public class IntegratedServer {
}
