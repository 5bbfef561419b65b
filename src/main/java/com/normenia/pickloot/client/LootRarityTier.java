package com.normenia.pickloot.client;

import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Loot tiers from lowest to highest. HudColorScreen reads values() by index, so the declaration
 * order is part of the contract.
 */
enum LootRarityTier {
    NORMAL,
    COMMON,
    RARE,
    EPIC,
    LEGENDARY;

    /**
     * The item's own rarity, one tier lower in name: COMMON is NORMAL, UNCOMMON is COMMON. No
     * rarity gives LEGENDARY; VanillaLootHierarchy sets it for enchanted items.
     */
    static LootRarityTier from(ItemStack stack) {
        return switch (stack.getRarity()) {
            case COMMON -> NORMAL;
            case UNCOMMON -> COMMON;
            case RARE -> RARE;
            case EPIC -> EPIC;
        };
    }

    int configuredColor() {
        return switch (this) {
            case NORMAL -> ClientConfig.rarityNormalColor();
            case COMMON -> ClientConfig.rarityCommonColor();
            case RARE -> ClientConfig.rarityRareColor();
            case EPIC -> ClientConfig.rarityEpicColor();
            case LEGENDARY -> ClientConfig.rarityLegendaryColor();
        };
    }

    /**
     * Texture mode uses the sprite's own colours; otherwise the white "_tint" sprite is drawn and
     * tinted with the configured colour, e.g. pickloot:hud/rarity/rare_tint.
     */
    Identifier sprite(boolean textureMode) {
        String path = "hud/rarity/" + name().toLowerCase(Locale.ROOT);
        return Identifier.fromNamespaceAndPath("pickloot", textureMode ? path : path + "_tint");
    }
}
