package com.normenia.pickloot.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * Custom rarity rules read from a user-edited JSON file in the config directory, polled for a
 * changed modification time at most once every CHECK_INTERVAL_NANOS, here 2 s. Each rule gives an
 * item a tier and, optionally, its own colour.
 */
final class LootRarityRegistry {
    static final LootRarityRegistry INSTANCE = new LootRarityRegistry();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("pickloot-rarity.json");
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final long CHECK_INTERVAL_NANOS = 2_000_000_000L;

    /**
     * Replaced as a whole with an immutable copy, so a reader never sees a partly loaded map.
     */
    private volatile Map<Item, Rule> rules = Map.of();
    private volatile long nextCheckNanos;
    private volatile FileTime loadedTimestamp;

    private LootRarityRegistry() {
    }

    static Path filePath() {
        return FILE;
    }

    /**
     * Writes a starter file (schema 1, empty rules list) only when none exists; a write failure is
     * only logged. The next tick then reads the file at once.
     */
    void initialize() {
        if (!Files.isRegularFile(FILE)) {
            try {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, GSON.toJson(new StoredData()) + System.lineSeparator(),
                        StandardCharsets.UTF_8);
            } catch (IOException exception) {
                LOGGER.warn("Could not create PickLoot custom rarity file at {}", FILE, exception);
            }
        }
        loadedTimestamp = null;
        nextCheckNanos = 0L;
    }

    /**
     * The next check time is moved forward before reloading, so a failing or missing file is
     * retried only once per interval. Returns true only when new rules were loaded.
     */
    boolean tick() {
        long now = System.nanoTime();
        if (now < nextCheckNanos) {
            return false;
        }
        nextCheckNanos = now + CHECK_INTERVAL_NANOS;
        // Only a load stores a new timestamp object; an unchanged, missing or broken file does not.
        FileTime previous = loadedTimestamp;
        reload(false);
        return loadedTimestamp != previous;
    }

    /**
     * Rereads the file even if its timestamp is unchanged. Returns false when the file is missing
     * or cannot be read or parsed.
     */
    boolean reloadNow() {
        return reload(true);
    }

    /**
     * Returns null when no rule names the stack's item. A rule without a colour takes the tier's
     * configured colour, read at each call so colour edits apply at once.
     */
    CustomRarity lookup(ItemStack stack) {
        Rule rule = rules.get(stack.getItem());
        if (rule == null) {
            return null;
        }
        return new CustomRarity(rule.tier(),
                rule.color() != null ? rule.color() : rule.tier().configuredColor());
    }

    /**
     * A missing file or a parse error leaves the previous rules in place, and the timestamp is not
     * stored, so the next check tries the file again. An unchanged timestamp counts as success.
     */
    private synchronized boolean reload(boolean force) {
        try {
            if (!Files.isRegularFile(FILE)) {
                return false;
            }
            FileTime timestamp = Files.getLastModifiedTime(FILE);
            if (!force && timestamp.equals(loadedTimestamp)) {
                return true;
            }
            StoredData data = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), StoredData.class);
            // Invalid entries are dropped one by one; for an item named twice the first rule wins.
            Map<Item, Rule> loaded = new HashMap<>();
            if (data != null && data.rules != null) {
                for (StoredRule stored : data.rules) {
                    Item item = parseItem(stored);
                    Rule rule = item == null ? null : parseRule(stored);
                    if (rule != null) {
                        loaded.putIfAbsent(item, rule);
                    }
                }
            }
            rules = Map.copyOf(loaded);
            loadedTimestamp = timestamp;
            LOGGER.info("Loaded {} custom PickLoot rarity rules from {}", rules.size(), FILE);
            return true;
        } catch (IOException | JsonParseException exception) {
            LOGGER.warn("Could not reload PickLoot custom rarity file from {}; keeping previous rules",
                    FILE, exception);
            return false;
        }
    }

    /**
     * Returns null, with a log line, for an entry whose item is missing, invalid or not registered.
     * A null entry is dropped silently.
     */
    private static Item parseItem(StoredRule stored) {
        if (stored == null) {
            return null;
        }
        Identifier itemId = stored.item == null ? null : Identifier.tryParse(stored.item);
        Item item = itemId == null ? null : BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
        if (item == null || item == Items.AIR) {
            LOGGER.warn("Ignoring PickLoot rarity rule for unknown item '{}'", stored.item);
            return null;
        }
        return item;
    }

    /**
     * The tier name is matched case-insensitively. The colour is optional: missing or blank means
     * the tier's configured colour; otherwise it must be six hex digits, with or without '#'.
     */
    private static Rule parseRule(StoredRule stored) {
        LootRarityTier tier = null;
        for (LootRarityTier candidate : LootRarityTier.values()) {
            if (candidate.name().equalsIgnoreCase(stored.tier)) {
                tier = candidate;
            }
        }
        if (tier == null) {
            LOGGER.warn("Ignoring PickLoot rarity rule for {} with unknown tier '{}'", stored.item, stored.tier);
            return null;
        }
        if (stored.color == null || stored.color.isBlank()) {
            return new Rule(tier, null);
        }
        String digits = stored.color.startsWith("#") ? stored.color.substring(1) : stored.color;
        if (digits.matches("[0-9a-fA-F]{6}")) {
            return new Rule(tier, Integer.parseInt(digits, 16));
        }
        LOGGER.warn("Ignoring PickLoot rarity rule for {} with invalid colour '{}'", stored.item, stored.color);
        return null;
    }

    /**
     * A rule's tier and its RGB colour (0xRRGGBB).
     */
    record CustomRarity(LootRarityTier tier, int color) {
    }

    /**
     * A null colour means the tier's configured colour.
     */
    private record Rule(LootRarityTier tier, Integer color) {
    }

    /**
     * Field names are the JSON keys, e.g. {"item": "minecraft:stick", "tier": "epic",
     * "color": "#FF00FF"}.
     */
    private static final class StoredData {
        int schema = 1;
        List<StoredRule> rules = new ArrayList<>();
    }

    private static final class StoredRule {
        String item;
        String tier;
        String color;
    }
}
