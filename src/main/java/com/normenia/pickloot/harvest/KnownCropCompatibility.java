/*
 * Decides whether a block state is a mature crop from another mod that can be harvested, and how
 * to reset it afterwards. The first call to inspect or loadedDefinitionCount builds a table from
 * blocks to definitions, and it is built only once. One mod's crops are found by scanning the
 * block registry. The others come from fixed entries, which are skipped unless their block, items
 * and age values all resolve. inspect looks up the state's block and checks maturity and any extra
 * property requirements. It then returns the display stack, the seed item, the state reset to its
 * replant age, and whether the plant stays in place or is broken and replanted.
 */
package com.normenia.pickloot.harvest;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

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

public final class KnownCropCompatibility {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Empty until the first initialization, then replaced once by an immutable copy; volatile so
     * the published map is visible across threads.
     */
    private static volatile Map<Block, Definition> definitions = Map.of();
    private static volatile boolean initialized;

    private KnownCropCompatibility() {
    }

    public static HarvestableCrop.Info inspect(BlockState state) {
        initializeIfNeeded();
        Definition definition = definitions.get(state.getBlock());
        if (definition == null || !definition.matches(state)) {
            return null;
        }
        // Builds the state to leave behind after harvest. For example, an entry with mature age 5
        // and replant age 1 turns an age-5 state into the same state at age 1. This is only valid
        // because add and the registry scan only accept ages that the property actually allows.
        BlockState replanted = state.setValue(definition.ageProperty, definition.replantAge);
        return new HarvestableCrop.Info(
                new ItemStack(definition.displayItem),
                definition.seedItem,
                replanted,
                definition.keepPlant ? HarvestableCrop.Kind.RESET_WITH_DROPS : HarvestableCrop.Kind.BREAK_AND_REPLANT
        );
    }

    public static int loadedDefinitionCount() {
        initializeIfNeeded();
        return definitions.size();
    }

    /**
     * Every caller takes the lock, but only the first does the work. The registry scan and lookups
     * run once, so blocks or items registered after the first call are never picked up.
     */
    private static synchronized void initializeIfNeeded() {
        if (initialized) {
            return;
        }
        Map<Block, Definition> loaded = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Order matters: a later integration that names a block already loaded replaces the
        // earlier definition, since put overwrites by block.
        discoverCroptopia(loaded, counts);
        addFarmersDelight(loaded, counts);
        addFarmAndCharm(loaded, counts);
        addKaleidoscopeCookery(loaded, counts);
        // initialized is set only after the finished map is published, so a later caller never
        // sees a half-built table.
        definitions = Map.copyOf(loaded);
        initialized = true;
        // Logs per-integration counts only when at least one definition loaded.
        if (!counts.isEmpty()) {
            LOGGER.info("Loaded {} integrated PickLoot crop definitions: {}", definitions.size(), counts);
        }
    }

    private static void discoverCroptopia(Map<Block, Definition> loaded, Map<String, Integer> counts) {
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Only blocks in this namespace whose path ends in "_crop" are candidates.
            if (!"croptopia".equals(id.getNamespace()) || !id.getPath().endsWith("_crop")) {
                continue;
            }
            // Blocks without an integer "age" property are skipped.
            Property<?> property = block.getStateDefinition().getProperty("age");
            if (!(property instanceof IntegerProperty ageProperty)) {
                continue;
            }
            // Strips the "_crop" suffix, e.g. "tea_crop" becomes "tea", which croptopiaDisplayItem
            // then maps to "tea_leaves".
            String cropName = id.getPath().substring(0, id.getPath().length() - "_crop".length());
            Item display = croptopiaDisplayItem(cropName);
            if (display == null || display == Items.AIR) {
                continue;
            }
            // Maturity is taken from the property itself: ages 0..7 give mature age 7 and replant
            // age 0. No seed is passed and keepPlant is true, so these crops are always reset in
            // place.
            int minAge = minimum(ageProperty);
            int maxAge = maximum(ageProperty);
            Map<String, String> required = new HashMap<>();
            // Only non-persistent states count when the block has a "persistent" property.
            if (block.getStateDefinition().getProperty("persistent") != null) {
                required.put("persistent", "false");
            }
            put(loaded, counts, "Croptopia", block, ageProperty, maxAge, minAge, display, null, true, required);
        }
    }

    private static Item croptopiaDisplayItem(String cropName) {
        if ("apple".equals(cropName)) {
            return Items.APPLE;
        }
        // Most crops share their item name. Only these two are renamed.
        String itemName = switch (cropName) {
            case "coffee" -> "coffee_beans";
            case "tea" -> "tea_leaves";
            default -> cropName;
        };
        return item("croptopia:" + itemName);
    }

    private static void addFarmersDelight(Map<Block, Definition> loaded, Map<String, Integer> counts) {
        // Arguments after the age property name are mature age, replant age, display item and seed
        // item. When the seed is null, the plant is kept and reset instead of being replanted.
        add(loaded, counts, "Farmer's Delight", "farmersdelight:cabbages", "age", 7, 0,
                "farmersdelight:cabbage", "farmersdelight:cabbage_seeds", false);
        add(loaded, counts, "Farmer's Delight", "farmersdelight:onions", "age", 7, 0,
                "farmersdelight:onion", "farmersdelight:onion", false);
        add(loaded, counts, "Farmer's Delight", "farmersdelight:tomatoes", "age", 3, 0,
                "farmersdelight:tomato", null, true);
        add(loaded, counts, "Farmer's Delight", "farmersdelight:tomatoes_on_rope", "age", 3, 0,
                "farmersdelight:tomato", null, true);
        add(loaded, counts, "Farmer's Delight", "farmersdelight:rice_panicles", "age", 3, 0,
                "farmersdelight:rice", null, true);
    }

    private static void addFarmAndCharm(Map<Block, Definition> loaded, Map<String, Integer> counts) {
        add(loaded, counts, "Farm & Charm", "farm_and_charm:lettuce_crop", "age", 3, 0,
                "farm_and_charm:lettuce", "farm_and_charm:lettuce_seeds", false);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:onion_crop", "age", 4, 0,
                "farm_and_charm:onion", "farm_and_charm:onion", false);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:oat_crop", "age", 5, 0,
                "farm_and_charm:oat", "farm_and_charm:oat_seeds", false);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:barley_crop", "age", 4, 0,
                "farm_and_charm:barley", "farm_and_charm:barley_seeds", false);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:corn_crop", "age", 4, 0,
                "farm_and_charm:corn", "farm_and_charm:kernels", false);
        // Replant age 1 rather than 0, so the harvested plant drops back only to its second stage.
        add(loaded, counts, "Farm & Charm", "farm_and_charm:strawberry_crop", "age", 5, 1,
                "farm_and_charm:strawberry", null, true);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:tomato_crop", "age", 4, 1,
                "farm_and_charm:tomato", null, true);
        add(loaded, counts, "Farm & Charm", "farm_and_charm:tomato_crop_body", "age", 4, 1,
                "farm_and_charm:tomato", null, true);
    }

    private static void addKaleidoscopeCookery(Map<Block, Definition> loaded, Map<String, Integer> counts) {
        // Mature at 7 and reset to 5, so the plant keeps most of its growth between harvests.
        add(loaded, counts, "Kaleidoscope Cookery", "kaleidoscope_cookery:tomato_crop", "age", 7, 5,
                "kaleidoscope_cookery:tomato", null, true);
        add(loaded, counts, "Kaleidoscope Cookery", "kaleidoscope_cookery:chili_crop", "age", 7, 5,
                "kaleidoscope_cookery:red_chili", null, true);
        add(loaded, counts, "Kaleidoscope Cookery", "kaleidoscope_cookery:lettuce_crop", "age", 7, 0,
                "kaleidoscope_cookery:lettuce", "kaleidoscope_cookery:lettuce_seed", false);
        add(loaded, counts, "Kaleidoscope Cookery", "kaleidoscope_cookery:rice_crop", "age", 7, 0,
                "kaleidoscope_cookery:rice_panicle", null, true, Map.of("location", "0"));
    }

    private static void add(Map<Block, Definition> loaded, Map<String, Integer> counts, String integration,
            String blockId, String agePropertyName, int matureAge, int replantAge, String displayItemId,
            String seedItemId, boolean keepPlant) {
        add(loaded, counts, integration, blockId, agePropertyName, matureAge, replantAge, displayItemId, seedItemId, keepPlant, Map.of());
    }

    private static void add(Map<Block, Definition> loaded, Map<String, Integer> counts, String integration,
            String blockId, String agePropertyName, int matureAge, int replantAge, String displayItemId,
            String seedItemId, boolean keepPlant, Map<String, String> requiredProperties) {
        Block block = block(blockId);
        Item display = item(displayItemId);
        Item seed = seedItemId == null ? null : item(seedItemId);
        // A missing block or display item skips the entry silently, and an item resolving to air
        // counts as missing. The seed is checked only when an id was given, so a null seed id is
        // allowed.
        if (block == null || display == null || display == Items.AIR || seedItemId != null && (seed == null || seed == Items.AIR)) {
            return;
        }
        Property<?> property = block.getStateDefinition().getProperty(agePropertyName);
        // Both ages must be legal values, otherwise setValue in inspect would throw. Such entries
        // are dropped with a warning.
        if (!(property instanceof IntegerProperty ageProperty)
                || !ageProperty.getPossibleValues().contains(matureAge)
                || !ageProperty.getPossibleValues().contains(replantAge)) {
            LOGGER.warn("Ignoring incompatible PickLoot crop definition for {}", blockId);
            return;
        }
        put(loaded, counts, integration, block, ageProperty, matureAge, replantAge, display, seed, keepPlant, requiredProperties);
    }

    private static void put(Map<Block, Definition> loaded, Map<String, Integer> counts, String integration,
            Block block, IntegerProperty ageProperty, int matureAge, int replantAge, Item display, Item seed,
            boolean keepPlant, Map<String, String> requiredProperties) {
        // The required-property map is copied into an immutable map. A second entry for the same
        // block overwrites the first, but both still add to counts.
        loaded.put(block, new Definition(ageProperty, matureAge, replantAge, display, seed, keepPlant, Map.copyOf(requiredProperties)));
        counts.merge(integration, 1, Integer::sum);
    }

    private static Block block(String id) {
        // A malformed id parses to null and is treated like an unregistered one.
        Identifier location = Identifier.tryParse(id);
        return location == null ? null : BuiltInRegistries.BLOCK.getOptional(location).orElse(null);
    }

    private static Item item(String id) {
        Identifier location = Identifier.tryParse(id);
        return location == null ? null : BuiltInRegistries.ITEM.getOptional(location).orElse(null);
    }

    private static int minimum(IntegerProperty property) {
        // The fallback to 0 applies only if the property has no values at all.
        return property.getPossibleValues().stream().min(Integer::compareTo).orElse(0);
    }

    private static int maximum(IntegerProperty property) {
        return property.getPossibleValues().stream().max(Integer::compareTo).orElse(0);
    }

    private record Definition(
            IntegerProperty ageProperty,
            int matureAge,
            int replantAge,
            Item displayItem,
            Item seedItem,
            boolean keepPlant,
            Map<String, String> requiredProperties
    ) {
        boolean matches(BlockState state) {
            // hasProperty is checked first because getValue throws for an absent property. Any age
            // at or above matureAge counts, e.g. mature age 3 matches ages 3 and above but not 2.
            if (!state.hasProperty(ageProperty) || state.getValue(ageProperty) < matureAge) {
                return false;
            }
            for (Map.Entry<String, String> requirement : requiredProperties.entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(requirement.getKey());
                // Compares the property's serialized value name, so requirements are written as
                // strings like "false" or "0". A property the block lacks fails the match.
                if (property == null || !valueName(state, property).equals(requirement.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Captures the wildcard type so getName can accept the value read from the state.
     */
    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
