/*
 * Brings Litematica placement files saved under other address names in config/litematica over to
 * the main address's name, and returns how many placements were added. For each folder name, it
 * finds files named litematica_<folder>_dim_<rest>.json and maps each to
 * litematica_<main>_dim_<rest>.json. A missing target is copied whole and its placements are
 * counted. An existing target is backed up once into backupDir and then merged through
 * LitematicaMerge.
 */
package dev.meldario.serverlink.merge;

import dev.meldario.serverlink.ServerLink;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * Brings the per-dimension Litematica placement files of other addresses over
 * to the main address: copied when the main has none, merged otherwise, with a
 * backup of the main file taken before its first merge.
 */
public final class LitematicaLink {
    private LitematicaLink() {
    }

    public static int link(Path gameDir, List<String> otherFolders, String mainIp, Path backupDir) {
        Path lite = gameDir.resolve("config").resolve("litematica");
        if (!Files.isDirectory(lite)) return 0;

        String mainPrefix = "litematica_" + mainIp.replace(':', '_');
        int added = 0;
        for (String folder : otherFolders) {
            String prefix = "litematica_" + folder + "_dim_";
            List<Path> files;
            try (Stream<Path> s = Files.list(lite)) {
                files = s.filter(candidate -> {
                            String n = candidate.getFileName().toString();
                            return n.startsWith(prefix) && n.endsWith(".json");
                        })
                        .toList();
            } catch (IOException e) {
                // A folder whose directory listing fails is skipped without logging; the remaining
                // folders are still processed.
                continue;
            }
            for (Path f : files) {
                // The part after the donor prefix is reused unchanged. For example, folder
                // alt_25565 and main main turn litematica_alt_25565_dim_overworld.json into
                // litematica_main_dim_overworld.json.
                Path to = lite.resolve(mainPrefix + "_dim_" + f.getFileName().toString().substring(prefix.length()));
                try {
                    if (!Files.exists(to)) {
                        // a dimension only this address knew about is copied whole
                        Files.copy(f, to);
                        added += LitematicaMerge.count(to);
                        continue;
                    }
                    Path bak = backupDir.resolve(to.getFileName().toString());
                    // The backup is taken only if none exists yet, so it keeps the main file as it
                    // stood before its first merge, not after later ones.
                    if (!Files.exists(bak)) {
                        Files.createDirectories(backupDir);
                        Files.copy(to, bak, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                    added += LitematicaMerge.mergePlacements(f, to);
                } catch (IOException | RuntimeException e) {
                    ServerLink.LOGGER.warn("Server Link: Litematica {} → {}", f, to, e);
                }
            }
        }
        return added;
    }
}
