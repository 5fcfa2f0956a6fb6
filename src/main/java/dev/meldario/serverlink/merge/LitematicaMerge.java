/*
 * Adds to a target Litematica placement file those donor placements the target lacks, and counts
 * the placements in a file. Both files must parse as JSON objects, with placements held in the
 * array at placements.placements. Entries are matched by a key built from schematic, origin,
 * rotation and mirror. The target is written to a temporary sibling file and moved into place, and
 * only when at least one placement was added.
 */
package dev.meldario.serverlink.merge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Merges two per-dimension Litematica placement files.
 *
 * <p>Only placements the target lacks are added; nothing else in the file is
 * copied. When nothing is added, the target is not rewritten.
 */
public final class LitematicaMerge {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private LitematicaMerge() {
    }

    /** How many placements were copied over. */
    public static int mergePlacements(Path donor, Path target) throws IOException {
        JsonObject d = read(donor);
        JsonObject t = read(target);

        JsonArray from = list(d, false);
        // A donor without a placements array, or with an empty one, returns before anything is
        // created in or written to the target.
        if (from == null || from.isEmpty()) return 0;
        JsonArray to = list(t, true);

        Set<String> have = new HashSet<>();
        // have starts with the target's keys. Because add returns false on a repeat, duplicates
        // within the donor are also skipped: two identical donor entries add one placement.
        for (JsonElement e : to) have.add(identity(e));

        int added = 0;
        for (JsonElement e : from) {
            if (have.add(identity(e))) {
                // deepCopy keeps the target tree from sharing element objects with the donor tree.
                to.add(e.deepCopy());
                added++;
            }
        }
        if (added == 0) return 0;

        Path tmp = target.resolveSibling(target.getFileName() + ".serverlink.tmp");
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            GSON.toJson(t, w);
        }
        // ATOMIC_MOVE swaps the target in one step, so the file is never seen half written; if the
        // filesystem cannot move atomically, Files.move throws instead.
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return added;
    }

    public static int count(Path file) throws IOException {
        JsonArray a = list(read(file), false);
        return a == null ? 0 : a.size();
    }

    /**
     * One placement is the schematic and the way it sits in the world: origin,
     * rotation and mirror. Other fields, such as the name, are ignored.
     */
    private static String identity(JsonElement e) {
        // Non-object entries fall back to their JSON text as the key.
        if (!e.isJsonObject()) return e.toString();
        JsonObject o = e.getAsJsonObject();
        // Missing fields print as null, so two placements with the same schematic and origin but
        // no rotation or mirror fields both end in |null|null and count as the same placement.
        return o.get("schematic") + "|" + o.get("origin") + "|" + o.get("rotation") + "|" + o.get("mirror");
    }

    private static JsonArray list(JsonObject root, boolean create) {
        JsonElement p = root.get("placements");
        // With create false, a missing or non-object placements value yields null; with create
        // true, it is replaced by a new empty object.
        if (p == null || !p.isJsonObject()) {
            if (!create) return null;
            JsonObject po = new JsonObject();
            root.add("placements", po);
            p = po;
        }
        JsonObject po = p.getAsJsonObject();
        JsonElement arr = po.get("placements");
        if (arr != null && arr.isJsonArray()) return arr.getAsJsonArray();
        if (!create) return null;
        JsonArray a = new JsonArray();
        po.add("placements", a);
        return a;
    }

    private static JsonObject read(Path f) throws IOException {
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            JsonElement e = JsonParser.parseReader(r);
            // A top level that is not an object is reported as an IOException, which
            // LitematicaLink catches and logs per file.
            if (!e.isJsonObject()) throw new IOException("not a JSON object: " + f);
            return e.getAsJsonObject();
        }
    }
}
