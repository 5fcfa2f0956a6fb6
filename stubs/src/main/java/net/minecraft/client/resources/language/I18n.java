// Stand-in for Minecraft (served by no registry): English texts from every assets/*/lang/en_us.json on the
// class path; an unknown key shows as itself.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class I18n {
    private static Map<String, String> language;

    private I18n() {
    }

    public static String get(String key, Object... args) {
        String format = language().getOrDefault(key, key);
        try {
            // Locale.ROOT fixes number formats, while Minecraft formats with the JVM's default
            // locale.
            return String.format(Locale.ROOT, format, args);
        } catch (IllegalFormatException e) {
            // On a bad format this stub shows the raw text, while Minecraft puts a format-error
            // note before it.
            return format;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> texts = new HashMap<>();
        try {
            for (URL url : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path namespace : namespaces.toList()) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        for (Map.Entry<String, JsonElement> e
                                : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                            texts.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        language = texts;
        return texts;
    }
}
