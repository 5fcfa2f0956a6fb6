// Replacement for Bobby (served by no registry): one folder of region files r.<x>.<z>.mca in the
// game's layout: a table of 1024 sector offset/count entries, a table of timestamps, then 4096-byte
// sectors, each chunk a length, compression type 2 (zlib) and its data.
package de.johni0702.minecraft.bobby;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakeChunkStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bobby");
    private static final int SECTOR = 4096;
    private static final Map<Path, FakeChunkStorage> STORAGES = new ConcurrentHashMap<>();

    private final Path dir;
    private final boolean writeable;

    private FakeChunkStorage(Path dir, boolean writeable) {
        this.dir = dir;
        this.writeable = writeable;
    }

    /** One storage per folder; one that is not writeable never writes. */
    public static FakeChunkStorage getFor(Path dir, boolean writeable) {
        return STORAGES.computeIfAbsent(dir.toAbsolutePath().normalize(), d -> new FakeChunkStorage(d, writeable));
    }

    private Path region(ChunkPos pos) {
        return dir.resolve("r." + (pos.x() >> 5) + "." + (pos.z() >> 5) + ".mca");
    }

    private static int slot(ChunkPos pos) {
        return (pos.x() & 31) + (pos.z() & 31) * 32;
    }

    public synchronized CompletableFuture<Optional<CompoundTag>> loadTag(ChunkPos pos) {
        Path file = region(pos);
        if (!Files.isRegularFile(file)) return CompletableFuture.completedFuture(Optional.empty());
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(slot(pos) * 4L);
            int offset = in.readInt() >>> 8;
            if (offset < 2) return CompletableFuture.completedFuture(Optional.empty());
            in.seek((long) offset * SECTOR);
            byte[] data = new byte[in.readInt() - 1];
            // The compression byte is read and dropped, so this stub always inflates as zlib. The
            // game's region files read that byte and also handle the other compression types it
            // can name.
            in.readByte();
            in.readFully(data);
            return CompletableFuture.completedFuture(Optional.of(CompoundTag.read(
                    new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(data))))));
        } catch (IOException e) {
            LOGGER.error("Cannot read chunk {} from {}", pos, file, e);
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    /** Appends the chunk in new sectors at the end of its region file and points its entry there. */
    public synchronized void save(ChunkPos pos, CompoundTag tag) {
        if (!writeable) return;
        Path file = region(pos);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
                tag.write(out);
            }
            Files.createDirectories(dir);
            try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
                if (out.length() < 2 * SECTOR) out.setLength(2 * SECTOR);
                // Each save appends past the current end of the file and never reuses the chunk's
                // earlier sectors, unlike the game's RegionFile, which tracks used sectors and
                // reuses freed ones.
                int sector = (int) (out.length() / SECTOR);
                int count = (bytes.size() + 5 + SECTOR - 1) / SECTOR;
                out.seek((long) sector * SECTOR);
                out.writeInt(bytes.size() + 1);
                out.writeByte(2);
                out.write(bytes.toByteArray());
                out.setLength((long) (sector + count) * SECTOR);
                out.seek(slot(pos) * 4L);
                out.writeInt(sector << 8 | count);
                out.seek(SECTOR + slot(pos) * 4L);
                out.writeInt((int) (System.currentTimeMillis() / 1000));
            }
        } catch (IOException e) {
            LOGGER.error("Cannot save chunk {} to {}", pos, file, e);
        }
    }
}
