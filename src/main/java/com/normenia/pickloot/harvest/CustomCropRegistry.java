/*
 * Keeps user-defined crop rules read from pickloot-crops.json in the Fabric config directory and
 * matches block states against them. initialize runs once: it writes a starter file with an empty
 * crop list when none exists and clears the stored timestamp so the next check reads the file.
 * inspect and refreshIfChanged poll the file's modification time at most once every two seconds
 * and re-parse only when it changes; reloadNow forces a re-parse. Each parse builds a fresh
 * immutable list and swaps it into the volatile rules field, and a failed read keeps the previous
 * list.
 */
package com.normenia.pickloot.harvest;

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
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.slf4j.Logger;

public final class CustomCropRegistry {
    public static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("pickloot-crops.json");
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Two seconds between modification-time checks, since 2_000_000_000 ns is 2 s.
     */
    private static final long CHECK_INTERVAL_NANOS = 2_000_000_000L;

    /**
     * Replaced whole and never mutated, so a loop already iterating the old list is unaffected by
     * a concurrent reload.
     */
    private static volatile List<Rule> rules = List.of();
    /**
     * System.nanoTime value before which refreshIfChanged skips the file check entirely.
     */
    private static volatile long nextCheckNanos;
    /**
     * Modification time of the file behind the current rules. Null equals no real timestamp, so
     * the next unforced reload parses the file.
     */
    private static volatile FileTime loadedTimestamp;
    private static boolean initialized;

    private CustomCropRegistry() {
    }

    /**
     * Synchronized and guarded by initialized, so the starter file is written at most once. The
     * flag is set before the write, so a failed write is only logged and never retried.
     */
    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // A missing file gets a starter holding schema 1 and an empty crops list, which loads as
        // zero rules.
        if (!Files.isRegularFile(FILE)) {
            final StoredData starter = new StoredData();
            try {
                Files.createDirectories(FILE.getParent());
                Files.writeString(
                        FILE,
                        GSON.toJson(starter) + System.lineSeparator(),
                        StandardCharsets.UTF_8
                );
            } catch (final IOException exception) {
                LOGGER.warn(
                        "Could not create PickLoot custom crop registry at {}",
                        FILE,
                        exception
                );
            }
        }
        // Clearing both makes the next poll re-read the file instead of trusting an earlier
        // timestamp.
        loadedTimestamp = null;
        nextCheckNanos = 0L;
    }

    /**
     * Rules are tried in file order, and the first wins whose block matches, which has the age
     * property, and whose age is at least matureAge. Example: a rule with matureAge 7 and
     * replantAge 0, on a block at age 7, yields that state set to age 0, a one-item display stack
     * and the rule's seed, which may be null. keepPlant picks RESET_WITH_DROPS, otherwise
     * BREAK_AND_REPLANT. Returns null when no rule matches.
     */
    public static HarvestableCrop.Info inspect(final BlockState state) {
        refreshIfChanged();
        for (final Rule rule : rules) {
            if (state.getBlock() != rule.block
                    || !state.hasProperty(rule.ageProperty)
                    || state.getValue(rule.ageProperty) < rule.matureAge) {
                continue;
            }
            final BlockState replanted = state.setValue(rule.ageProperty, rule.replantAge);
            return new HarvestableCrop.Info(
                    new ItemStack(rule.displayItem),
                    rule.seedItem,
                    replanted,
                    rule.keepPlant
                            ? HarvestableCrop.Kind.RESET_WITH_DROPS
                            : HarvestableCrop.Kind.BREAK_AND_REPLANT
            );
        }
        return null;
    }

    /**
     * A call that passes the gate moves the next check two seconds ahead before reloading, so
     * calls in between cost only a clock read.
     */
    public static void refreshIfChanged() {
        if (!initialized) {
            initialize();
        }
        final long now = System.nanoTime();
        if (now < nextCheckNanos) {
            return;
        }
        nextCheckNanos = now + CHECK_INTERVAL_NANOS;
        reload(false);
    }

    public static Path filePath() {
        return FILE;
    }

    /**
     * Re-parses even when the timestamp is unchanged. Returns false when the file is missing or
     * cannot be read or parsed, leaving the previous rules in place.
     */
    public static boolean reloadNow() {
        if (!initialized) {
            initialize();
        }
        return reload(true);
    }

    /**
     * Synchronized so a forced reload and a polled one cannot interleave their reads and swaps.
     */
    private static synchronized boolean reload(final boolean force) {
        try {
            // A missing file reports failure without clearing rules, so deleting it keeps the last
            // loaded crops active.
            if (!Files.isRegularFile(FILE)) {
                return false;
            }
            final FileTime timestamp = Files.getLastModifiedTime(FILE);
            // An unchanged modification time without force means nothing to do, and this is
            // reported as success.
            if (!force && timestamp.equals(loadedTimestamp)) {
                return true;
            }

            final StoredData data = GSON.fromJson(
                    Files.readString(FILE, StandardCharsets.UTF_8),
                    StoredData.class
            );
            final List<Rule> loaded = new ArrayList<>();
            // The null checks let a document without a crops array load as zero rules. Entries
            // that fail parse are skipped one by one, so one bad entry does not drop the rest.
            if (data != null && data.crops != null) {
                for (final StoredRule stored : data.crops) {
                    final Rule rule = parse(stored);
                    if (rule != null) {
                        loaded.add(rule);
                    }
                }
            }
            rules = List.copyOf(loaded);
            // Recorded only after a successful parse, so a file that fails to parse is tried again
            // on each later poll.
            loadedTimestamp = timestamp;
            LOGGER.info(
                    "Loaded {} custom PickLoot crop definitions from {}",
                    rules.size(),
                    FILE
            );
            return true;
        } catch (final IOException | JsonParseException exception) {
            LOGGER.warn(
                    "Could not reload PickLoot custom crop registry from {}; keeping previous rules",
                    FILE,
                    exception
            );
            return false;
        }
    }

    /**
     * Validates one entry against the registries and returns null when anything is off. A null
     * entry, or one missing block or displayItem, is dropped without a warning; the later checks
     * log one.
     */
    private static Rule parse(final StoredRule stored) {
        if (stored == null || stored.block == null || stored.displayItem == null) {
            return null;
        }

        final Identifier blockId = Identifier.tryParse(stored.block);
        final Identifier displayId = Identifier.tryParse(stored.displayItem);
        if (blockId == null || displayId == null) {
            LOGGER.warn(
                    "Ignoring PickLoot crop with invalid block/display item: {} / {}",
                    stored.block,
                    stored.displayItem
            );
            return null;
        }

        final Block block = BuiltInRegistries.BLOCK.getOptional(blockId).orElse(null);
        final Item display = BuiltInRegistries.ITEM.getOptional(displayId).orElse(null);
        if (block == null || display == null || display == Items.AIR) {
            LOGGER.warn(
                    "Ignoring PickLoot crop whose block or display item is not registered: {}",
                    blockId
            );
            return null;
        }

        // A null or blank property name falls back to age.
        final String propertyName = stored.ageProperty == null || stored.ageProperty.isBlank()
                ? "age"
                : stored.ageProperty;
        final Property<?> property = block.getStateDefinition().getProperty(propertyName);
        if (!(property instanceof IntegerProperty ageProperty)) {
            LOGGER.warn(
                    "Ignoring PickLoot crop {} because '{}' is not an integer property",
                    blockId,
                    propertyName
            );
            return null;
        }

        // Bounds come from the property's allowed values. A negative matureAge becomes the largest
        // value and a negative replantAge the smallest, so for ages 0 to 7 with both left at -1
        // the rule harvests at 7 and resets to 0. A stated value outside the allowed set, such as
        // matureAge 9 there, rejects the rule.
        final int min = ageProperty.getPossibleValues().stream()
                .min(Integer::compareTo)
                .orElse(0);
        final int max = ageProperty.getPossibleValues().stream()
                .max(Integer::compareTo)
                .orElse(min);
        final int matureAge = stored.matureAge < 0 ? max : stored.matureAge;
        final int replantAge = stored.replantAge < 0 ? min : stored.replantAge;
        if (!ageProperty.getPossibleValues().contains(matureAge)
                || !ageProperty.getPossibleValues().contains(replantAge)) {
            LOGGER.warn(
                    "Ignoring PickLoot crop {} because mature/replant age is outside {}",
                    blockId,
                    ageProperty.getPossibleValues()
            );
            return null;
        }

        // seedItem is optional, and an absent or blank value leaves a null replant item. A given
        // id that is unparsable, unregistered or air rejects the whole rule rather than just the
        // seed.
        Item seed = null;
        if (stored.seedItem != null && !stored.seedItem.isBlank()) {
            final Identifier seedId = Identifier.tryParse(stored.seedItem);
            seed = seedId == null ? null : BuiltInRegistries.ITEM.getOptional(seedId).orElse(null);
            if (seed == null || seed == Items.AIR) {
                LOGGER.warn(
                        "Ignoring PickLoot crop {} because seed item '{}' is not registered",
                        blockId,
                        stored.seedItem
                );
                return null;
            }
        }

        return new Rule(block, ageProperty, matureAge, replantAge, display, seed, stored.keepPlant);
    }

    /**
     * Validated form of a StoredRule, resolved against the registries so inspect can compare
     * blocks and properties directly.
     */
    private record Rule(
            Block block,
            IntegerProperty ageProperty,
            int matureAge,
            int replantAge,
            Item displayItem,
            Item seedItem,
            boolean keepPlant
    ) {
    }

    /**
     * Field names are the JSON keys. A key left out keeps the value set here. For example, a
     * missing block keeps the placeholder id, which then fails the registry lookup, and an entry
     * without seedItem keeps a null seed, so it has no replant item.
     */
    private static final class StoredData {
        int schema = 1;
        List<StoredRule> crops = new ArrayList<>();
    }

    /**
     * Defaults fill keys the JSON leaves out. matureAge and replantAge at -1 ask parse to derive
     * them from the age property's range, and keepPlant false selects BREAK_AND_REPLANT rather
     * than RESET_WITH_DROPS.
     */
    private static final class StoredRule {
        String block = "modid:crop_block";
        String ageProperty = "age";
        int matureAge = -1;
        int replantAge = -1;
        String displayItem = "modid:harvested_item";
        String seedItem;
        boolean keepPlant;
    }
}
