// Stand-in for Minecraft (served by no registry): the level the client is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeManager;

public class ClientLevel {
    private final ClientPacketListener connection;
    private final ResourceKey dimension;
    private final BiomeManager biomeManager;
    private final ClientChunkCache chunkSource;

    public ClientLevel(ClientPacketListener connection, ResourceKey dimension, long seed, int viewDistance) {
        this.connection = connection;
        this.dimension = dimension;
        // In Minecraft this is a hash of the seed.
        this.biomeManager = new BiomeManager(seed);
        this.chunkSource = new ClientChunkCache(this, viewDistance);
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    public ResourceKey dimension() {
        return dimension;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }
}
