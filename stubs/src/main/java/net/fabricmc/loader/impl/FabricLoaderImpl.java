// Stand-in for Fabric Loader (served by no registry): finds the mods on the class path by their
// fabric.mod.json and calls their client entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        // Unlike Fabric Loader, which creates the config directory if it is missing, this stub
        // only resolves the path.
        return gameDir.resolve("config");
    }

    /** Called by the game as it starts: every client entrypoint is created and called once. */
    public void startClient(Path gameDir) {
        this.gameDir = gameDir;
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                try {
                    ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance())
                            .onInitializeClient();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create entrypoint " + e, ex);
                }
            }
        }
    }

    /** Every fabric.mod.json on the class path. */
    static List<JsonObject> mods() {
        List<JsonObject> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream();
                     Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
