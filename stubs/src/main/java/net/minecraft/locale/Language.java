// Stand-in for Minecraft's Language: the en_us strings of the minecraft and pickloot namespaces,
// read once from every assets/<namespace>/lang/en_us.json on the classpath (directories and jars
// alike).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strings are built once on first use and never replaced, whereas the game injects a new
 * Language instance when the client loads the selected language from its resource packs.
 */
public final class Language {
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = Collections.unmodifiableMap(strings);
    }

    public static Language getInstance() {
        return Holder.INSTANCE;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    private static final class Holder {
        static final Language INSTANCE = load();
    }

    private static Language load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> strings = new HashMap<>();
        try {
            for (String namespace : List.of("minecraft", "pickloot")) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            strings.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException("Cannot read the language files", error);
        }
        return new Language(strings);
    }
}
