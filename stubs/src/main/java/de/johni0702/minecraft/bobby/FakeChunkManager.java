// Replacement for Bobby (served by no registry): keeps the chunks of a level that unload, in
// .bobby/<server address, : as _>/<seed>/<namespace>/<path>, and reads chunks back through its storages
// in order, its own first.
package de.johni0702.minecraft.bobby;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeManager;

public class FakeChunkManager {
    private final FakeChunkStorage storage;
    private final List<Function<ChunkPos, CompletableFuture<Optional<CompoundTag>>>> storages = new ArrayList<>();

    public FakeChunkManager(ClientLevel world, ClientChunkCache cache) {
        Minecraft mc = Minecraft.getInstance();
        Identifier dim = world.dimension().identifier();
        Path dir = mc.gameDirectory.toPath().resolve(".bobby")
                .resolve(mc.getCurrentServer().ip.replace(':', '_')).resolve(Long.toString(seed(world)))
                .resolve(dim.getNamespace()).resolve(dim.getPath());
        storage = FakeChunkStorage.getFor(dir, true);
        storages.add(storage::loadTag);
    }

    /** The world seed, which the game keeps private. */
    static long seed(ClientLevel world) {
        try {
            Field seed = BiomeManager.class.getDeclaredField("biomeZoomSeed");
            seed.setAccessible(true);
            return seed.getLong(world.getBiomeManager());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called as the chunk unloads. */
    public void save(ChunkPos pos, CompoundTag tag) {
        storage.save(pos, tag);
    }

    public CompletableFuture<Optional<CompoundTag>> loadTagForDiagnostics(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        CompletableFuture<Optional<CompoundTag>> tag = CompletableFuture.completedFuture(Optional.empty());
        for (Function<ChunkPos, CompletableFuture<Optional<CompoundTag>>> s : storages) {
            tag = tag.thenCompose(t -> t.isPresent() ? CompletableFuture.completedFuture(t) : s.apply(pos));
        }
        return tag;
    }
}
