// Replacement for Litematica (served by no registry): the schematic placements of the current world.
package fi.dy.masa.litematica.schematic.placement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SchematicPlacementManager {
    private final List<SchematicPlacement> placements = new ArrayList<>();

    public List<SchematicPlacement> getAllSchematicsPlacements() {
        return List.copyOf(placements);
    }

    /** Takes the placements of a world file's placements.placements. */
    public void load(JsonObject root) {
        placements.clear();
        JsonObject saved = root.getAsJsonObject("placements");
        if (saved == null || !saved.has("placements")) return;
        for (JsonElement e : saved.getAsJsonArray("placements")) {
            placements.add(new SchematicPlacement(e.getAsJsonObject()));
        }
    }
}
