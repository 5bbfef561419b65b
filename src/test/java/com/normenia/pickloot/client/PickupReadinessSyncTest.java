/*
 * Tests that the server tells the client which item entities the player can pick up, as read
 * through PickupReadinessClient.isReady. Updates go out on even server ticks, and 130 items are
 * all ready after a single update even though they are sent in batches. Readiness depends on
 * reach, pickup delay, the client's current level and the pickup mode set by
 * ItemPickupModePayload.
 */
package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normenia.pickloot.network.ItemPickupModePayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.Host;

class PickupReadinessSyncTest {
    @Test
    void readyItemsReachTheClientOnEvenTicksInBatches() {
        Host host = TestGame.fresh();
        // This brings the tick count to even. The next tick is then odd and sends nothing, and the
        // one after is even and sends all 130 items.
        if (host.server.getTickCount() % 2 == 1) {
            host.tick();
        }
        List<ItemEntity> items = new ArrayList<>();
        for (int index = 0; index < 130; index++) {
            items.add(host.spawnItem(new ItemStack(Items.STICK), 3.5, 64, 0.5));
        }
        host.tick();
        assertFalse(PickupReadinessClient.isReady(host.client, items.getFirst()));
        host.tick();
        assertTrue(items.stream().allMatch(item -> PickupReadinessClient.isReady(host.client, item)));
    }

    @Test
    void readinessFollowsReachDelayLevelAndMode() {
        Host host = TestGame.fresh();
        // Items 3.0 and 8.2 from the player: only the nearer one is ready. The third item is in
        // reach but has a 100-tick pickup delay, so it is not ready.
        ItemEntity near = host.spawnItem(new ItemStack(Items.STICK), 3.5, 64, 0.5);
        ItemEntity far = host.spawnItem(new ItemStack(Items.STICK), 8.7, 64, 0.5);
        ItemEntity delayed = host.spawnItem(new ItemStack(Items.STICK), 3.5, 64, 1.5);
        delayed.setPickUpDelay(100);
        host.tick(2);
        assertTrue(PickupReadinessClient.isReady(host.client, near));
        assertFalse(PickupReadinessClient.isReady(host.client, far));
        assertFalse(PickupReadinessClient.isReady(host.client, delayed));
        // The client moves to a level with an item of the same id; the overworld's updates are dropped
        // there, and the same ids sent for the new level count.
        ServerLevel nether = new ServerLevel(new Level.Data(Identifier.withDefaultNamespace("the_nether")));
        ItemEntity twin = new ItemEntity(nether, 3.5, 64, 0.5, new ItemStack(Items.STICK));
        // The twin copies the near item's UUID, so both levels hold an entity with the same id.
        twin.setUUID(near.getUUID());
        nether.addFreshEntity(twin);
        host.client.level = new ClientLevel(nether.data());
        // Spawning and discarding an overworld item sends updates while the client sits in the
        // nether, and none of them may mark the twin ready.
        ItemEntity extra = host.spawnItem(new ItemStack(Items.STICK), 3.5, 64, -0.5);
        host.tick(2);
        extra.discard();
        host.tick(2);
        assertFalse(PickupReadinessClient.isReady(host.client, twin));
        // Once the server player is in the nether too, the update for that level marks the twin
        // ready.
        host.serverPlayer.setLevel(nether);
        host.tick(2);
        assertTrue(PickupReadinessClient.isReady(host.client, twin));
        // Vanilla mode leaves nothing ready, and the empty set still clears the client.
        ClientPlayNetworking.send(new ItemPickupModePayload(false));
        host.tick(2);
        assertFalse(PickupReadinessClient.isReady(host.client, twin));
    }
}
