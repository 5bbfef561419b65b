// Stand-in for Minecraft's Language: the en_us strings of the minecraft and pickloot namespaces,
// plus those named in the system property standin.langNamespaces (comma-separated), read once from
// every assets/<namespace>/lang/en_us.json on the classpath (directories and jars alike).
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
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    private static final class Holder {
        static final Language INSTANCE = load();
    }

    private static Language load() {
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        namespaces.add("pickloot");
        for (String name : System.getProperty("standin.langNamespaces", "").split(",")) {
            if (!name.isBlank()) {
                namespaces.add(name.trim());
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> strings = new HashMap<>();
        try {
            for (String namespace : namespaces) {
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
