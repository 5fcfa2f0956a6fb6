// Replacement for VoxyMap (served by no registry): the Bobby cache folders a map is drawn from, in order.
package com.voxymap.client.bobby;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public record BobbySource(List<Path> dirs) {
    /**
     * The world's Bobby dimension folder, when it exists, then its numbered subfolders; only the
     * folder named by the system property bobbymap.source when that is set.
     */
    public static BobbySource locate(Path gameDir, WorldKey key) {
        String source = System.getProperty("bobbymap.source");
        if (source != null) return new BobbySource(List.of(Path.of(source)));
        Path dim = gameDir.resolve(".bobby").resolve(key.server().replace(':', '_'))
                .resolve(Long.toString(key.seedHash()))
                .resolve(key.dimension().getNamespace()).resolve(key.dimension().getPath());
        List<Path> dirs = new ArrayList<>();
        if (Files.isDirectory(dim)) {
            dirs.add(dim);
            try (Stream<Path> s = Files.list(dim)) {
                s.filter(Files::isDirectory)
                        .filter(p -> p.getFileName().toString().chars().allMatch(Character::isDigit))
                        .sorted().forEach(dirs::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new BobbySource(List.copyOf(dirs));
    }
}
