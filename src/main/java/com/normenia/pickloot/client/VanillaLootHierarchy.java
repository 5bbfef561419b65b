/*
 * Sorts an item stack into a LootRarityTier. Empty stacks are NORMAL. Any stack carrying applied
 * or stored enchantments is LEGENDARY, whatever the item. Otherwise the registry namespace picks
 * the path. Ids in the minecraft namespace go through fixed name sets and prefix or suffix rules,
 * tested from EPIC down to COMMON so the first match wins, and otherwise defer to
 * LootRarityTier.from. Other namespaces honour a non-common item rarity, then test common tags,
 * damageability and whole name tokens. All state is constant and the class is a static utility
 * that cannot be instantiated.
 */
package com.normenia.pickloot.client;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.ItemEnchantments;

final class VanillaLootHierarchy {
    /**
     * Tags in the c namespace, built by commonTag. Modded items carrying them are promoted without
     * needing a matching name token.
     */
    private static final TagKey<Item> COMMON_GEMS = commonTag("gems");
    private static final TagKey<Item> COMMON_ORES = commonTag("ores");
    private static final TagKey<Item> COMMON_RAW_MATERIALS = commonTag("raw_materials");
    private static final TagKey<Item> COMMON_INGOTS = commonTag("ingots");

    /**
     * Exact paths that are EPIC. They are checked before RARE_ITEMS and the RARE suffix rules, so
     * silence_armor_trim_smithing_template stays EPIC although it also ends in
     * _armor_trim_smithing_template.
     */
    private static final Set<String> EPIC_ITEMS = Set.of(
            "ancient_debris", "beacon", "dragon_egg", "elytra", "enchanted_golden_apple",
            "heavy_core", "mace", "nether_star", "silence_armor_trim_smithing_template",
            "creeper_head", "dragon_head", "piglin_head", "player_head", "skeleton_skull",
            "wither_skeleton_skull", "zombie_head",
            "barrier", "bedrock", "budding_amethyst", "chain_command_block", "command_block",
            "command_block_minecart", "debug_stick", "end_portal_frame", "jigsaw",
            "knowledge_book", "light", "reinforced_deepslate", "repeating_command_block",
            "spawner", "structure_block", "structure_void", "trial_spawner", "vault");

    /**
     * Exact paths for RARE, reached only after the EPIC tests fail. They sit alongside the prefix
     * and suffix rules in classifyVanilla, which cover families such as any music_disc_ path or
     * any dyed _shulker_box.
     */
    private static final Set<String> RARE_ITEMS = Set.of(
            "conduit", "deepslate_diamond_ore", "deepslate_emerald_ore", "diamond",
            "diamond_horse_armor", "disc_fragment_5", "echo_shard", "emerald",
            "heart_of_the_sea", "lodestone", "name_tag", "nautilus_shell",
            "ominous_trial_key", "recovery_compass", "saddle", "shulker_box", "shulker_shell",
            "sniffer_egg", "sponge", "totem_of_undying", "trident", "wet_sponge");

    /**
     * Exact paths for COMMON, tested last among the vanilla sets. So golden_apple lands here,
     * while enchanted_golden_apple was already taken by EPIC_ITEMS.
     */
    private static final Set<String> COMMON_ITEMS = Set.of(
            "deepslate_gold_ore", "deepslate_lapis_ore", "deepslate_redstone_ore", "gilded_blackstone",
            "gold_block", "gold_ingot", "gold_nugget", "gold_ore", "lapis_block", "lapis_lazuli",
            "lapis_ore", "nether_gold_ore", "nether_quartz_ore", "quartz", "quartz_block",
            "raw_gold", "raw_gold_block", "redstone", "redstone_block", "redstone_ore",
            "blaze_powder", "blaze_rod", "brewing_stand", "dragon_breath", "enchanting_table",
            "end_crystal", "ender_chest", "ender_eye", "ender_pearl", "experience_bottle",
            "fermented_spider_eye", "ghast_tear", "glistering_melon_slice", "magma_cream",
            "nether_wart", "phantom_membrane", "prismarine_crystals", "prismarine_shard",
            "rabbit_foot", "respawn_anchor", "sculk_catalyst", "sculk_shrieker",
            "armadillo_scute", "breeze_rod", "goat_horn", "ominous_bottle", "pitcher_pod",
            "trial_key", "torchflower_seeds", "turtle_helmet", "turtle_scute", "wind_charge",
            "wolf_armor", "amethyst_block", "amethyst_cluster", "amethyst_shard", "anvil",
            "chipped_anvil", "crying_obsidian", "damaged_anvil", "golden_apple",
            "golden_horse_armor", "iron_horse_armor", "jukebox", "magma_block", "obsidian",
            "slime_ball");

    private VanillaLootHierarchy() {
    }

    /**
     * Enchantments are tested before the namespace split, so an enchanted book or an enchanted
     * modded sword is LEGENDARY whatever its id.
     */
    static LootRarityTier classify(final ItemStack stack) {
        if (stack.isEmpty()) {
            return LootRarityTier.NORMAL;
        }
        if (hasEnchantments(stack)) {
            return LootRarityTier.LEGENDARY;
        }

        // Only the namespace chooses between the vanilla and modded rules; the vanilla tables
        // compare the bare path.
        final Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!"minecraft".equals(itemId.getNamespace())) {
            return classifyModded(stack, itemId);
        }
        return classifyVanilla(stack, itemId.getPath());
    }

    private static LootRarityTier classifyVanilla(
            final ItemStack stack,
            final String path
    ) {
        // Tests run EPIC, RARE, COMMON in that order and return on the first hit. Example:
        // netherite_upgrade_smithing_template matches netherite_ here, while
        // coast_armor_trim_smithing_template fails EPIC and then matches the RARE suffix.
        if (EPIC_ITEMS.contains(path) || path.startsWith("netherite_")) {
            return LootRarityTier.EPIC;
        }
        if (RARE_ITEMS.contains(path)
                || path.startsWith("diamond_")
                || path.startsWith("emerald_")
                || path.startsWith("music_disc_")
                || path.endsWith("_armor_trim_smithing_template")
                || path.endsWith("_banner_pattern")
                || path.endsWith("_shulker_box")) {
            return LootRarityTier.RARE;
        }
        if (COMMON_ITEMS.contains(path)
                || path.startsWith("golden_")
                || path.startsWith("chainmail_")
                || path.endsWith("_pottery_sherd")) {
            return LootRarityTier.COMMON;
        }

        // Paths matching no rule defer to LootRarityTier.from, unlike the modded path, which ends
        // at NORMAL.
        return LootRarityTier.from(stack);
    }

    private static LootRarityTier classifyModded(
            final ItemStack stack,
            final Identifier itemId
    ) {
        // Honour an explicit non-common rarity, otherwise fall back to
        // common tags and name tokens.
        if (stack.getRarity() != Rarity.COMMON) {
            return LootRarityTier.from(stack);
        }
        // Token groups are tried from EPIC down, so ancient_ruby_staff is EPIC even though ruby
        // and staff would also match lower tiers.
        final String path = itemId.getPath();
        if (hasAnyToken(
                path,
                "netherite",
                "dragonsteel",
                "allthemodium",
                "vibranium",
                "unobtainium",
                "mythic",
                "ancient",
                "legendary",
                "ultimate"
        )) {
            return LootRarityTier.EPIC;
        }
        if (stack.is(COMMON_GEMS)
                || hasAnyToken(
                        path,
                        "diamond",
                        "emerald",
                        "ruby",
                        "sapphire",
                        "topaz",
                        "opal",
                        "onyx",
                        "gem",
                        "crystal",
                        "artifact",
                        "relic"
                )) {
            return LootRarityTier.RARE;
        }
        // Any damageable item, one whose max damage is above zero, counts as COMMON even without a
        // tool-like name.
        if (stack.is(COMMON_ORES)
                || stack.is(COMMON_RAW_MATERIALS)
                || stack.is(COMMON_INGOTS)
                || stack.getMaxDamage() > 0
                || hasAnyToken(
                        path,
                        "ore",
                        "raw",
                        "ingot",
                        "sword",
                        "axe",
                        "hoe",
                        "pickaxe",
                        "shovel",
                        "helmet",
                        "chestplate",
                        "leggings",
                        "boots",
                        "staff",
                        "wand",
                        "spellbook"
                )) {
            return LootRarityTier.COMMON;
        }
        // A common-rarity item with no tag or token match stays NORMAL here rather than going
        // through LootRarityTier.from.
        return LootRarityTier.NORMAL;
    }

    /**
     * Builds an item tag key in the c namespace, for example c:gems for the argument gems.
     */
    private static TagKey<Item> commonTag(final String path) {
        return TagKey.create(
                Registries.ITEM,
                Identifier.fromNamespaceAndPath("c", path)
        );
    }

    /**
     * Matches whole underscore-separated tokens by padding the path with underscores and turning
     * hyphens into underscores. Example: ruby_sword becomes _ruby_sword_, which contains _ruby_.
     * But oreo becomes _oreo_, which does not contain _ore_, so ore never matches inside a longer
     * word.
     */
    private static boolean hasAnyToken(
            final String path,
            final String... candidates
    ) {
        final String padded = "_" + path.replace('-', '_') + "_";
        for (final String candidate : candidates) {
            if (padded.contains("_" + candidate + "_")) {
                return true;
            }
        }
        return false;
    }

    /**
     * isEnchanted covers enchantments applied to the item. The STORED_ENCHANTMENTS component, read
     * with an empty default when absent, covers enchantments held by items such as enchanted
     * books.
     */
    private static boolean hasEnchantments(final ItemStack stack) {
        if (stack.isEnchanted()) {
            return true;
        }
        final ItemEnchantments stored =
                stack.getOrDefault(
                        DataComponents.STORED_ENCHANTMENTS,
                        ItemEnchantments.EMPTY
                );
        return !stored.isEmpty();
    }
}
