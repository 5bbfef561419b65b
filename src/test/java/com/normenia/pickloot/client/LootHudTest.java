/*
 * Tests what the loot HUD lists and draws: LootState.INSTANCE collects item entities and ripe
 * crops near the player, groups equal kinds with the nearest first, and the HUD draws them as
 * cards. Tests spawn items and place crops, tick the Host, then read entries through names() or
 * the drawn frame. Settings from ClientConfig such as title, border mode, card limit, feature
 * switches, camera pitch and the first- and third-person radii change what is collected or shown.
 */
package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import standin.Host;

class LootHudTest {
    static void crop(Host host, int x, int y, int z, net.minecraft.world.level.block.Block block) {
        // Age 7 is the top age of these crops, so they count as ripe.
        host.setBlock(new BlockPos(x, y, z), ((CropBlock) block).getStateForAge(7));
    }

    static List<String> names() {
        return LootState.INSTANCE.entries().stream().map(entry -> entry.displayName().getString()).toList();
    }

    /** A frame with the HUD hidden returns the renderer to its closed state. */
    private static boolean rarityFill(GuiGraphicsExtractor frame, boolean wide) {
        // Matches a visible fill whose colour, ignoring alpha, is the given one; "wide" separates
        // fills over 50 pixels wide from narrow ones.
        return frame.drawn().stream().anyMatch(drawn -> drawn.kind() == Kind.FILL && drawn.visible()
                && (drawn.color() & 0xFFFFFF) == 0x1FF6FF && drawn.width() > 50 == wide);
    }

    @Test
    void hudDrawsNearbyLootAsCards() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND, 3), 1.5, 64, 0.5);
        host.spawnItem(new ItemStack(Items.DIAMOND, 2), 0.5, 64, 1.7);
        host.spawnItem(new ItemStack(Items.STICK), 0.5, 64, -1.0);
        crop(host, -1, 64, 0, Blocks.WHEAT);
        crop(host, -1, 64, 1, Blocks.WHEAT);
        host.tick(2);
        // Three and two diamonds merge into one card counting 5; the two wheat crops become one
        // card counting 2.
        assertEquals(List.of("PickLoot", "Diamond", "5", "Diamond", "NEW", "G", "Wheat", "2", "Wheat", "NEW",
                "Stick", "1", "Stick", "NEW"), TestGame.hudTexts(host).subList(0, 14));
        GuiGraphicsExtractor frame = host.frame();
        assertTrue(rarityFill(frame, false));
        assertFalse(rarityFill(frame, true));
        assertFalse(frame.drawn().stream().anyMatch(drawn -> drawn.kind() == Kind.NEXT_STRATUM));

        ClientConfig.CUSTOM_LOOT_TITLE.set("My Haul");
        ClientConfig.RARITY_BORDER_MODE.set(true);
        ClientConfig.MAX_VISIBLE_ITEMS_VALUE.set(2);
        frame = host.frame();
        assertEquals("My Haul", frame.texts().getFirst());
        assertTrue(rarityFill(frame, true));
        // With a limit of 2 cards and 3 entries, a NEXT_STRATUM element is drawn.
        assertTrue(frame.drawn().stream().anyMatch(drawn -> drawn.kind() == Kind.NEXT_STRATUM));
    }

    @Test
    void hudHidesWithHiddenHudScreenLookingUpOrSpectating() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND), 2.2, 64, 0.5);
        host.tick(2);
        host.client.gui.hud.setHidden(true);
        // A hidden game HUD draws nothing at all.
        assertTrue(host.frame().drawn().isEmpty());
        host.client.gui.hud.setHidden(false);
        host.movePlayer(0.5, 64, 0.5, 0.0F);
        // At pitch 0 the player is not looking down, so nothing shows until the setting allows it.
        assertEquals(List.of(), TestGame.hudTexts(host));
        ClientConfig.SHOW_LOOT_WITHOUT_LOOKING_DOWN.set(true);
        assertTrue(TestGame.hudTexts(host).contains("Diamond"));
        host.client.gui.setScreen(new InventoryScreen(host.client.player));
        assertFalse(LootState.INSTANCE.isHudActive(host.client));
        assertEquals(List.of(), host.frame().texts());
        host.client.gui.setScreen(null);
        // After the game-mode change the HUD is inactive even with no screen open.
        host.client.player.setGameMode(false, true);
        assertFalse(LootState.INSTANCE.isHudActive(host.client));
    }

    @Test
    void onlyReadyItemsAndEnabledFeaturesAreListed() {
        Host host = TestGame.fresh();
        // The diamond has a 10-tick pick-up delay, so it only appears once that has passed.
        host.spawnItem(new ItemStack(Items.DIAMOND), 2.4, 64, 0.5).setPickUpDelay(10);
        crop(host, -1, 64, 0, Blocks.WHEAT);
        host.tick(6);
        assertEquals(List.of("Wheat"), names());
        host.tick(6);
        assertEquals(List.of("Wheat", "Diamond"), names());
        ClientConfig.ENABLE_CROP_HARVESTING.set(false);
        // Turning crops off drops the wheat within a few ticks.
        host.tick(5);
        assertEquals(List.of("Diamond"), names());
        // The client drops items at once, before the server's next readiness update.
        ClientConfig.ENABLE_ITEM_PICKUP.set(false);
        host.tick();
        assertEquals(List.of(), names());
    }

    @Test
    void sameKindsGroupNearestFirst() {
        Host host = TestGame.fresh();
        ItemEntity near = host.spawnItem(new ItemStack(Items.DIAMOND), 1.5, 64, 0.5);
        ItemEntity far = host.spawnItem(new ItemStack(Items.DIAMOND, 2), -0.9, 64, 0.5);
        ItemStack enchanted = new ItemStack(Items.DIAMOND);
        // Sharpness makes this diamond a separate entry from the plain ones.
        enchanted.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(Identifier.parse("sharpness"), 1)));
        host.spawnItem(enchanted, 0.5, 64, -0.7);
        crop(host, 1, 64, 1, Blocks.WHEAT);
        crop(host, 0, 64, 1, Blocks.WHEAT);
        crop(host, 0, 65, -1, Blocks.CARROTS);
        host.tick(2);
        List<LootEntry> entries = LootState.INSTANCE.entries();
        // Plain diamonds 1 + 2 give "3", two wheat give "2", then the enchanted diamond and the
        // carrot give "1" each.
        assertEquals(List.of("3", "2", "1", "1"), entries.stream().map(LootEntry::countLabel).toList());
        // The near stack comes first and is the primary entity.
        assertEquals(List.of(near.getId(), far.getId()), entries.get(0).entityIds());
        assertEquals(near.getId(), entries.get(0).primaryEntityId());
        // The crop at x 0 is nearer the player at x 0.5 than the one at x 1.
        assertEquals(List.of(new BlockPos(0, 64, 1), new BlockPos(1, 64, 1)), entries.get(1).cropPositions());
        assertEquals(LootRarityTier.LEGENDARY, entries.get(2).rarityTier());
        assertEquals(Items.CARROT, entries.get(3).displayStack().getItem());
    }

    @Test
    void cameraPitchAndRadiusDecideWhatShows() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.STICK), 2.0, 64, 0.5);
        host.spawnItem(new ItemStack(Items.APPLE), 0.5, 64, 2.6);
        host.movePlayer(0.5, 64, 0.5, 19.9F);
        host.tick(2);
        // Entries are collected even while the HUD is inactive.
        assertEquals(List.of("Stick"), names());
        assertFalse(LootState.INSTANCE.isHudActive(host.client));
        // The pitch threshold is 20 and includes 20 itself; 19.9 is below it.
        host.movePlayer(0.5, 64, 0.5, 20.0F);
        assertTrue(LootState.INSTANCE.isHudActive(host.client));
        ClientConfig.FIRST_PERSON_INTERACTION_RADIUS.set(3);
        host.tick(5);
        // The apple is 2.1 blocks away, inside a radius of 3.
        assertEquals(List.of("Stick", "Apple"), names());

        host.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.movePlayer(0.5, 64, 0.5, -30.0F);
        // In third person a pitch of -30 still keeps the HUD active, but the default radius lists
        // nothing.
        host.tick(5);
        assertEquals(List.of(), names());
        ClientConfig.THIRD_PERSON_INTERACTION_RADIUS.set(2);
        host.tick(5);
        // A radius of 2 reaches the stick at 1.5 but not the apple at 2.1.
        assertEquals(List.of("Stick"), names());
        assertTrue(LootState.INSTANCE.isHudActive(host.client));
    }
}
