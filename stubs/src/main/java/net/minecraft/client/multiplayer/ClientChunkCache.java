// Stand-in for Minecraft (served by no registry): the chunks the client holds, those within the view distance
// of the player's chunk. Bobby's part, which the real Bobby mixes in, is written in: a FakeChunkManager
// per level, which saves each chunk that unloads.
package net.minecraft.client.multiplayer;

import de.johni0702.minecraft.bobby.FakeChunkManager;
import de.johni0702.minecraft.bobby.ext.ClientChunkCacheExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ClientChunkCache implements ClientChunkCacheExt {
    private final int viewDistance;
    private final Map<ChunkPos, CompoundTag> chunks = new HashMap<>();
    private final FakeChunkManager fakeChunkManager;

    public ClientChunkCache(ClientLevel level, int viewDistance) {
        this.viewDistance = viewDistance;
        this.fakeChunkManager = new FakeChunkManager(level, this);
    }

    /** Unloads the chunks out of view of the given chunk and loads those that came into view. */
    public void updateViewCenter(int x, int z) {
        for (ChunkPos pos : List.copyOf(chunks.keySet())) {
            if (Math.max(Math.abs(pos.x() - x), Math.abs(pos.z() - z)) > viewDistance) drop(pos);
        }
        for (int dx = -viewDistance; dx <= viewDistance; dx++) {
            for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                chunks.computeIfAbsent(new ChunkPos(x + dx, z + dz), ClientChunkCache::receive);
            }
        }
    }

    public void dropAll() {
        List.copyOf(chunks.keySet()).forEach(this::drop);
    }

    /** The chunk as the server sends it. */
    private static CompoundTag receive(ChunkPos pos) {
        // Holds only position and status; a Minecraft chunk also carries its blocks.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", pos.x());
        tag.putInt("zPos", pos.z());
        tag.putString("Status", "minecraft:full");
        return tag;
    }

    private void drop(ChunkPos pos) {
        fakeChunkManager.save(pos, chunks.remove(pos));
    }

    @Override
    public FakeChunkManager bobby_getFakeChunkManager() {
        return fakeChunkManager;
    }
}
