/*
 * Checks that touching an item does not pick it up while manual pickup is on, which a fresh game
 * is expected to start with. Once the client sends manual mode off, the next tick picks the apples
 * up and removes the entity.
 */
package com.normenia.pickloot.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.normenia.pickloot.client.TestGame;
import com.normenia.pickloot.network.ItemPickupModePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

class ManualPickupMixinTest {
    @Test
    void touchPicksUpOnlyWithManualModeOff() {
        Host host = TestGame.fresh();
        ItemEntity item = host.spawnItem(new ItemStack(Items.APPLE, 2), 0.5, 64, 0.5);
        // Two ticks give touch pickup its chance, and the apples stay on the ground.
        host.tick(2);
        assertEquals(0, host.serverPlayer.getInventory().countItem(Items.APPLE));
        ClientPlayNetworking.send(new ItemPickupModePayload(false));
        host.tick();
        assertEquals(2, host.serverPlayer.getInventory().countItem(Items.APPLE));
        assertFalse(item.isAlive());
    }
}
