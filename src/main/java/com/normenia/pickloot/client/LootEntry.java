package com.normenia.pickloot.client;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * One HUD card: either ground items of one kind (all their entity ids, the nearest first) or
 * mature crops of one kind (their positions, the nearest first).
 */
record LootEntry(ItemStack displayStack,
                 List<Integer> entityIds,
                 List<BlockPos> cropPositions,
                 String countLabel,
                 LootRarityTier rarityTier,
                 int rarityColor,
                 boolean hasCustomRarity,
                 boolean isNewToPlayer) {

    /**
     * The items must be of one kind and sorted nearest first; the label is their summed count.
     */
    static LootEntry ofItems(List<ItemEntity> items, LocalPlayer player) {
        ItemStack display = items.getFirst().getItem().copy();
        int count = items.stream().mapToInt(item -> item.getItem().getCount()).sum();
        return create(display, items.stream().map(ItemEntity::getId).toList(), List.of(), count, player);
    }

    /**
     * The positions must hold crops of one kind and be sorted nearest first; the label is their
     * number.
     */
    static LootEntry ofCrops(ItemStack display, List<BlockPos> positions, LocalPlayer player) {
        return create(display.copy(), List.of(), List.copyOf(positions), positions.size(), player);
    }

    /**
     * A rule of the custom rarity file wins over the classified tier and its configured colour.
     */
    private static LootEntry create(ItemStack display, List<Integer> entityIds, List<BlockPos> cropPositions,
            int count, LocalPlayer player) {
        LootRarityRegistry.CustomRarity custom = LootRarityRegistry.INSTANCE.lookup(display);
        LootRarityTier tier = custom != null ? custom.tier() : VanillaLootHierarchy.classify(display);
        int color = custom != null ? custom.color() : tier.configuredColor();
        boolean isNew = player.getStats().getValue(Stats.ITEM_PICKED_UP.get(display.getItem())) == 0;
        return new LootEntry(display, List.copyOf(entityIds), cropPositions, Integer.toString(count), tier, color,
                custom != null, isNew);
    }

    boolean isCrop() {
        return !cropPositions.isEmpty();
    }

    int primaryEntityId() {
        return entityIds.getFirst();
    }

    Component displayName() {
        return displayStack.getHoverName();
    }

    /**
     * True when both cards hold one of the same items or crop positions, so a selection can follow
     * its card when the list is rebuilt.
     */
    boolean sharesTargetWith(LootEntry other) {
        return entityIds.stream().anyMatch(other.entityIds::contains)
                || cropPositions.stream().anyMatch(other.cropPositions::contains);
    }
}
