/*
 * Tests for the pick keys: G takes the selected HUD entry, H takes every entry, and G with Left
 * Shift held also takes every entry. Each test builds a world through TestGame.fresh, spawns item
 * stacks and mature wheat, and ticks the host so the HUD list exists. It then taps keys and checks
 * inventory counts, crop maturity, arm swings and pickup stats. LootState.INSTANCE and
 * ClientConfig are singletons shared by all tests, and TestGame.fresh resets them before each
 * test.
 */
package com.normenia.pickloot.client;

import static com.mojang.blaze3d.platform.InputConstants.KEY_G;
import static com.mojang.blaze3d.platform.InputConstants.KEY_H;
import static com.mojang.blaze3d.platform.InputConstants.KEY_LSHIFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normenia.pickloot.harvest.HarvestableCrop;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import standin.Host;

class LootPickupTest {
    /**
     * These match the two wheat crops that diamondsAndWheat places at (-1, 64, 0) and (-1, 64, 1).
     */
    private static final BlockPos NEAR_WHEAT = new BlockPos(-1, 64, 0);
    private static final BlockPos FAR_WHEAT = new BlockPos(-1, 64, 1);

    /** Diamonds of 3 (nearest) and 2, then two mature wheat crops. */
    private static Host diamondsAndWheat() {
        Host host = TestGame.fresh();
        // The player stands at (0.5, 64, 0.5), so the 3-diamond stack is 1.0 away and the
        // 2-diamond stack is 1.1 away, which makes the larger stack the nearest.
        host.spawnItem(new ItemStack(Items.DIAMOND, 3), 1.5, 64, 0.5);
        host.spawnItem(new ItemStack(Items.DIAMOND, 2), 0.5, 64, -0.6);
        LootHudTest.crop(host, -1, 64, 0, Blocks.WHEAT);
        LootHudTest.crop(host, -1, 64, 1, Blocks.WHEAT);
        // Two ticks before returning, so the HUD list already holds the spawned stacks and crops
        // when each test starts.
        host.tick(2);
        return host;
    }

    /**
     * HarvestableCrop.inspect returns null for a state it does not treat as harvestable, so a crop
     * that was harvested and replanted reads as not mature.
     */
    private static boolean mature(Host host, BlockPos pos) {
        return HarvestableCrop.inspect(host.serverLevel.getBlockState(pos)) != null;
    }

    private static int diamonds(Host host) {
        return host.serverPlayer.getInventory().countItem(Items.DIAMOND);
    }

    @Test
    void pickKeysTakeTheSelectedEntryOrEverything() {
        Host host = diamondsAndWheat();
        // This is a baseline, so each later check counts the swings added by the taps: one swing
        // per tap, even when H takes several entries.
        int swings = host.client.player.swings();
        host.tapKey(KEY_G);
        // G takes only the selected entry, which is the nearest 3-diamond stack, so the inventory
        // holds 3 rather than 5 and the pickup stat also reads 3.
        assertEquals(3, diamonds(host));
        assertEquals(3, host.client.player.getStats().getValue(Stats.ITEM_PICKED_UP.get(Items.DIAMOND)));
        assertEquals(swings + 1, host.client.player.swings());
        host.tick(2);
        // scroll(-1) moves the selection one entry further down the list, and G then harvests only
        // the nearer wheat.
        LootState.INSTANCE.scroll(-1);
        host.tapKey(KEY_G);
        assertFalse(mature(host, NEAR_WHEAT));
        assertTrue(mature(host, FAR_WHEAT));
        host.tick(2);
        // H takes everything left: the other 2 diamonds bring the total to 5, and the far wheat is
        // harvested. The three taps add three swings in all.
        host.tapKey(KEY_H);
        assertEquals(5, diamonds(host));
        assertFalse(mature(host, FAR_WHEAT));
        assertEquals(swings + 3, host.client.player.swings());
    }

    @Test
    void pickAllGoesInBatchesAndByTheModifier() {
        Host host = TestGame.fresh();
        // The first-person interaction radius goes up to 8 so that the whole crop grid set out
        // below counts as reachable.
        ClientConfig.FIRST_PERSON_INTERACTION_RADIUS.set(8);
        // 130 separate stick entities plus 65 crops make 195 entries, and a single Shift+G tap
        // must take all of them.
        for (int index = 0; index < 130; index++) {
            host.spawnItem(new ItemStack(Items.STICK), 0.5, 64, 0.5);
        }
        for (int index = 0; index < 65; index++) {
            // index % 9 - 4 gives x from -4 to 4 and index / 9 - 3 gives z from -3 to 4. Index 64,
            // for example, lands at (-3, 63, 4). The grid sits one block below the player's feet.
            LootHudTest.crop(host, index % 9 - 4, 63, index / 9 - 3, Blocks.WHEAT);
        }
        host.tick(2);
        host.pressKey(KEY_LSHIFT);
        try {
            host.tapKey(KEY_G);
        } finally {
            host.releaseKey(KEY_LSHIFT);
        }
        assertEquals(130, host.serverPlayer.getInventory().countItem(Items.STICK));
        for (int index = 0; index < 65; index++) {
            assertFalse(mature(host, new BlockPos(index % 9 - 4, 63, index / 9 - 3)));
        }
    }

    @Test
    void nothingIsSentForAnEntryWhoseFeatureIsOff() {
        Host host = diamondsAndWheat();
        // Rebuilt now, the list keeps the crop for the next ticks after the switch.
        LootState.INSTANCE.requestRefresh();
        host.tick();
        ClientConfig.ENABLE_CROP_HARVESTING.set(false);
        LootState.INSTANCE.scroll(-1);
        int swings = host.client.player.swings();
        // With crop harvesting off, G on the wheat entry sends nothing, so the swing count does
        // not change.
        host.tapKey(KEY_G);
        assertEquals(swings, host.client.player.swings());
        // H still takes both diamond stacks (3 + 2 = 5) but skips the wheat, which stays mature.
        // That single tap is the only added swing.
        host.tapKey(KEY_H);
        assertEquals(5, diamonds(host));
        assertTrue(mature(host, NEAR_WHEAT));
        assertEquals(swings + 1, host.client.player.swings());
    }

    @Test
    void newLabelClearsOnceThePickupIsInTheStats() {
        Host host = diamondsAndWheat();
        // Before any pickup, exactly two NEW labels are drawn.
        assertEquals(2, Collections.frequency(TestGame.hudTexts(host), "NEW"));
        host.tapKey(KEY_G);
        host.tick(2);
        assertEquals(1, Collections.frequency(TestGame.hudTexts(host), "NEW"));
        // Once the diamond pickup is recorded in the stats, the first entry is no longer new and
        // only one NEW label remains.
        assertFalse(LootState.INSTANCE.entries().getFirst().isNewToPlayer());

        host.leave();
        host.join(0.5, 64, 0.5);
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        // After rejoining, the wheat pickup stat is set to 1, so newness is decided by the stats.
        // In list order, the first entry reads as new and the second does not.
        host.serverPlayer.getStats().setValue(Stats.ITEM_PICKED_UP.get(Items.WHEAT), 1);
        host.tick(2);
        assertEquals(List.of(true, false), LootState.INSTANCE.entries().stream().map(LootEntry::isNewToPlayer).toList());
    }
}
