// Stand-in for Minecraft (served by no registry): holds the world seed, privately as in the game.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final long biomeZoomSeed;

    public BiomeManager(long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
