// Stand-in for Minecraft (served by no registry).
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
