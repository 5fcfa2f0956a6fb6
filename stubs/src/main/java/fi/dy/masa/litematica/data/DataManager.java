// Replacement for Litematica (served by no registry): the placements of the world joined, read from
// config/litematica/litematica_<server address, : as _>_dim_<namespace>_<path>.json and written back
// when the world is left.
package fi.dy.masa.litematica.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Litematica");
    private static final SchematicPlacementManager PLACEMENTS = new SchematicPlacementManager();
    private static Path file;
    private static JsonObject root;

    private DataManager() {
    }

    public static SchematicPlacementManager getSchematicPlacementManager() {
        return PLACEMENTS;
    }

    /** Called by the game when a world is joined. */
    public static void load() {
        Minecraft mc = Minecraft.getInstance();
        Identifier dim = mc.level.dimension().identifier();
        file = mc.gameDirectory.toPath().resolve("config").resolve("litematica").resolve("litematica_"
                + mc.getCurrentServer().ip.replace(':', '_') + "_dim_" + dim.getNamespace() + "_" + dim.getPath()
                + ".json");
        root = new JsonObject();
        try {
            if (Files.isRegularFile(file)) root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot read {}", file, e);
        }
        PLACEMENTS.load(root);
    }

    /** Called by the game when the world is left. */
    public static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Cannot save {}", file, e);
        }
        file = null;
        PLACEMENTS.load(new JsonObject());
    }
}
