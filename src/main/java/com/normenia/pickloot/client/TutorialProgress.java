/*
 * Keeps each player's tutorial tick count and completion flag, keyed by UUID, in a properties file
 * in the config directory. The values are loaded once when the class initialises and then served
 * from memory. Every update or reset rewrites the whole file through a temporary sibling, using an
 * atomic move where the file system supports it. All I/O errors are swallowed, so when writing
 * fails progress survives only until the game exits.
 */
package com.normenia.pickloot.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

final class TutorialProgress {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pickloot-state.properties");
    private static final Properties VALUES = load();

    private TutorialProgress() {
    }

    /**
     * Missing, negative or unparsable values all read as 0.
     */
    static long ticks(UUID playerId) {
        try {
            return Math.max(0L, Long.parseLong(VALUES.getProperty(key("ticks", playerId), "0")));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * A missing key, or any text other than "true" (ignoring case), reads as false.
     */
    static boolean completed(UUID playerId) {
        return Boolean.parseBoolean(VALUES.getProperty(key("completed", playerId), "false"));
    }

    static void update(UUID playerId, long ticks, boolean completed) {
        VALUES.setProperty(key("ticks", playerId), Long.toString(Math.max(0L, ticks)));
        VALUES.setProperty(key("completed", playerId), Boolean.toString(completed));
        save();
    }

    /**
     * Removes the progress of every player, not just one.
     */
    static void resetAll() {
        VALUES.clear();
        save();
    }

    /**
     * For example, "ticks." followed by the UUID, or "completed." followed by the UUID.
     */
    private static String key(String type, UUID playerId) {
        return type + "." + playerId;
    }

    /**
     * A missing file yields empty properties; a read error keeps whatever was parsed before the
     * failure.
     */
    private static Properties load() {
        Properties properties = new Properties();
        if (!Files.isRegularFile(FILE)) {
            return properties;
        }
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
        } catch (IOException ignored) {
        }
        return properties;
    }

    private static void save() {
        // The temporary file sits in the same directory so the move stays on one file system,
        // which atomic moves need.
        Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
        try {
            Files.createDirectories(FILE.getParent());
            try (OutputStream output = Files.newOutputStream(temporary)) {
                VALUES.store(output, "PickLoot client tutorial state");
            }
            try {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ignored) {
        }
    }
}
