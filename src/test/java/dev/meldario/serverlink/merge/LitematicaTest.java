/*
 * Checks the Litematica helpers on real files in a temporary folder. Merging adds only the
 * placements the target lacks and leaves the file unchanged the second time. Linking merges each
 * member's per-dimension files into files under the main's address and backs up the main's
 * existing file only the first time.
 */
package dev.meldario.serverlink.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LitematicaTest {
    @TempDir
    Path dir;

    /**
     * Builds the shape the merge reads: a list nested under placements twice, plus a selected
     * index.
     */
    static String placements(String... placements) {
        return "{\"placements\":{\"placements\":[" + String.join(",", placements) + "]},\"selected\":0}";
    }

    /**
     * Every placement uses the same schematic, rotation and mirror, so only the name and origin x
     * vary.
     */
    static String placement(String name, int x) {
        return "{\"schematic\":\"s.litematic\",\"name\":\"" + name + "\",\"origin\":[" + x
                + ",0,0],\"rotation\":\"NONE\",\"mirror\":\"NONE\"}";
    }

    @Test
    void mergeAddsOnlyWhatTheTargetLacks() throws Exception {
        Path donor = Files.writeString(dir.resolve("donor.json"),
                placements(placement("renamed", 1), placement("new", 2), placement("new again", 2)));
        Path target = Files.writeString(dir.resolve("target.json"), placements(placement("old", 1)));
        assertEquals(1, LitematicaMerge.mergePlacements(donor, target));
        assertEquals(2, LitematicaMerge.count(target));
        assertTrue(Files.readString(target).contains("\"new\""));

        String merged = Files.readString(target);
        // A second merge adds nothing, and the target's text stays exactly the same.
        assertEquals(0, LitematicaMerge.mergePlacements(donor, target));
        assertEquals(merged, Files.readString(target));
    }

    @Test
    void linkCopiesNewDimensionsAndBacksUpTheMainOnce() throws Exception {
        Path lite = Files.createDirectories(dir.resolve("config/litematica"));
        // The main's address a.example:25565 appears in the file name with : as _.
        Path main = Files.writeString(lite.resolve("litematica_a.example_25565_dim_minecraft_overworld.json"),
                placements(placement("main", 1)));
        Files.writeString(lite.resolve("litematica_b.example_dim_minecraft_overworld.json"),
                placements(placement("other", 2)));
        Files.writeString(lite.resolve("litematica_b.example_dim_minecraft_the_nether.json"),
                placements(placement("nether", 3), placement("nether 2", 4)));
        Path backups = dir.resolve("backups");

        // Three placements in all: other joins the main's existing overworld file, and both nether
        // placements go into a nether file created under the main's name.
        assertEquals(3, LitematicaLink.link(dir, java.util.List.of("b.example"), "a.example:25565", backups));
        assertEquals(2, LitematicaMerge.count(main));
        assertEquals(2, LitematicaMerge.count(lite.resolve("litematica_a.example_25565_dim_minecraft_the_nether.json")));
        Path backup = backups.resolve(main.getFileName().toString());
        // The backup holds the main's overworld file as it was before the merge.
        assertEquals(placements(placement("main", 1)), Files.readString(backup));

        Files.writeString(lite.resolve("litematica_b.example_dim_minecraft_overworld.json"),
                placements(placement("later", 5)));
        // Only later is new, as the nether placements are already present. The backup keeps its
        // first contents rather than taking the merged file.
        assertEquals(1, LitematicaLink.link(dir, java.util.List.of("b.example"), "a.example:25565", backups));
        assertEquals(placements(placement("main", 1)), Files.readString(backup));
    }
}
