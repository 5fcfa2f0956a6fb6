// Replacement for Litematica (served by no registry): one schematic placed in the world.
package fi.dy.masa.litematica.schematic.placement;

import com.google.gson.JsonObject;

public class SchematicPlacement {
    private final JsonObject json;

    public SchematicPlacement(JsonObject json) {
        this.json = json;
    }

    public String getName() {
        return json.get("name").getAsString();
    }
}
