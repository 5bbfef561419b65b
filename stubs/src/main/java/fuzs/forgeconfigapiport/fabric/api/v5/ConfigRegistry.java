// Stand-in for the Forge Config API Port's ConfigRegistry: binds a NeoForge config spec to its TOML
// file in the game's config folder, writing the defaults when the file is missing.
package fuzs.forgeconfigapiport.fabric.api.v5;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();

    private ConfigRegistry() {
    }

    /**
     * Binds the spec to config/MODID-TYPE.toml, for example pickloot-client.toml. A missing file is
     * created with the defaults and comments; an existing one is read, and its missing or invalid
     * entries read as defaults until the next save corrects them. Registering again re-reads the
     * file.
     */
    public void register(String modId, ModConfig.Type type, ModConfigSpec spec) {
        Path path = FabricLoader.getInstance().getConfigDir()
                .resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException error) {
            throw new UncheckedIOException("Cannot create the config folder " + path.getParent(), error);
        }
        boolean existed = Files.isRegularFile(path);
        CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .build();
        if (existed) {
            try {
                file.load();
            } catch (ParsingException error) {
                throw new IllegalStateException("Config file " + path + " is not valid TOML", error);
            }
        }
        spec.bind(file);
        if (!existed) {
            spec.save();
        }
    }
}
