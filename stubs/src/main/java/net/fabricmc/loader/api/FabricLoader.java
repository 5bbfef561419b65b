// Stand-in for the Fabric loader's FabricLoader: finds the mods from every fabric.mod.json on the
// classpath, creates their entrypoints and tells the game and config folders.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private record Mod(String id, Map<String, List<String>> entrypoints, List<String> mixins, List<String> provides) {}

    private List<Mod> mods;
    /** One instance per entrypoint class, shared by every key that lists the class. */
    private final Map<String, Object> instances = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The system property standin.gameDir, or "run" under the working folder. */
    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run"));
    }

    /**
     * Does not create the folder, which the real loader does when it is missing.
     */
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /**
     * Counts only mods with a fabric.mod.json on the classpath, so ids such as minecraft or java,
     * which the real loader always reports as loaded, give false here unless such a file declares
     * them.
     */
    public boolean isModLoaded(String id) {
        for (Mod mod : mods()) {
            if (mod.id().equals(id) || mod.provides().contains(id)) return true;
        }
        return false;
    }

    /** Creates each listed class once, through its no-arg constructor, in discovery order. */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods()) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                Object instance = instances.get(className);
                if (instance == null) {
                    instance = create(mod, className);
                    instances.put(className, instance);
                }
                if (!type.isInstance(instance)) {
                    throw new IllegalStateException("Entrypoint " + className + " of mod " + mod.id()
                            + " under \"" + key + "\" is not a " + type.getName());
                }
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    /**
     * Host-side, not part of the loader's API: the mixin config resource names of every mod, in
     * discovery order, for both sides.
     */
    public List<String> mixinConfigs() {
        List<String> result = new ArrayList<>();
        for (Mod mod : mods()) {
            result.addAll(mod.mixins());
        }
        return result;
    }

    private static Object create(Mod mod, String className) {
        try {
            // Takes the value as a plain class name, whereas the real default language adapter
            // also accepts Class::field and Class::method forms, which fail here; an entry's
            // adapter field is not read.
            Class<?> type = Class.forName(className, true, classLoader());
            return type.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException error) {
            throw new IllegalStateException("Entrypoint " + className + " of mod " + mod.id()
                    + " failed in its constructor", error.getCause());
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Entrypoint " + className + " of mod " + mod.id()
                    + " cannot be created", error);
        }
    }

    private synchronized List<Mod> mods() {
        if (mods == null) {
            mods = discover();
        }
        return mods;
    }

    private static List<Mod> discover() {
        List<Mod> found = new ArrayList<>();
        try {
            Enumeration<URL> resources = classLoader().getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                Mod mod = read(url);
                // The same mod reached twice through the classpath is kept once.
                if (found.stream().noneMatch(other -> other.id().equals(mod.id()))) {
                    found.add(mod);
                }
            }
        } catch (IOException error) {
            throw new IllegalStateException("Cannot list the fabric.mod.json resources", error);
        }
        return found;
    }

    private static Mod read(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException error) {
            throw new IllegalStateException("Malformed " + url, error);
        }
        if (!json.has("id")) {
            throw new IllegalStateException(url + " has no \"id\"");
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    classes.add(element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString()
                            : element.getAsString());
                }
                entrypoints.put(entry.getKey(), classes);
            }
        }
        // The host runs both sides in one process, so a config's "environment" is not looked at.
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement element : json.getAsJsonArray("mixins")) {
                mixins.add(element.isJsonObject()
                        ? element.getAsJsonObject().get("config").getAsString()
                        : element.getAsString());
            }
        }
        // "provides" names the other mods this one stands for.
        List<String> provides = new ArrayList<>();
        if (json.has("provides")) {
            json.getAsJsonArray("provides").forEach(element -> provides.add(element.getAsString()));
        }
        return new Mod(json.get("id").getAsString(), entrypoints, mixins, provides);
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : FabricLoader.class.getClassLoader();
    }
}
