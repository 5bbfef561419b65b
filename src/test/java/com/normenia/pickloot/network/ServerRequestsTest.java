/*
 * Exercises the server side of the pickup, pickup-mode and harvest requests sent through
 * ClientPlayNetworking. Each test checks ManualPickupGuard's per-player mode, the item entities
 * and the inventory right after the send. Pickup and harvest requests draw on one
 * ServerRequestLimiter window per player UUID, and leaving clears both that window and the mode.
 * The last tests call the limiter directly with chosen tick numbers. They also feed the stream
 * codecs hand-built buffers whose counts are out of range.
 */
package com.normenia.pickloot.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normenia.pickloot.client.TestGame;
import com.normenia.pickloot.pickup.ManualPickupGuard;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

class ServerRequestsTest {
    @Test
    void pickupModePayloadSetsThePlayersMode() {
        Host host = TestGame.fresh();
        UUID player = host.serverPlayer.getUUID();
        ClientPlayNetworking.send(new ItemPickupModePayload(false));
        assertFalse(ManualPickupGuard.isManualPickupEnabled(player));
        ClientPlayNetworking.send(new ItemPickupModePayload(true));
        assertTrue(ManualPickupGuard.isManualPickupEnabled(player));
    }

    @Test
    void pickupPayloadPicksUpTheRequestedItem() {
        Host host = TestGame.fresh();
        ItemEntity item = host.spawnItem(new ItemStack(Items.DIAMOND, 5), 4.5, 64, 0.5);
        // The same id twice moves the stack only once, giving five diamonds, not ten.
        ClientPlayNetworking.send(new PickupPayload(List.of(item.getId(), item.getId())));
        assertEquals(5, host.serverPlayer.getInventory().countItem(Items.DIAMOND));
        assertFalse(item.isAlive());
    }

    @Test
    void pickupSkipsFarItemsOtherIdsSpectatorsAndVanillaMode() {
        Host host = TestGame.fresh();
        // x = 8.7 is expected to be out of reach and x = 4.5 within it. The unknown id 987,654 is
        // skipped without stopping the rest of the list.
        ItemEntity far = host.spawnItem(new ItemStack(Items.GOLD_INGOT), 8.7, 64, 0.5);
        ItemEntity near = host.spawnItem(new ItemStack(Items.DIAMOND), 4.5, 64, 0.5);
        ClientPlayNetworking.send(new PickupPayload(List.of(far.getId(), 987_654, near.getId())));
        assertTrue(far.isAlive());
        assertFalse(near.isAlive());
        ItemEntity other = host.spawnItem(new ItemStack(Items.APPLE), 4.5, 64, 0.5);
        // The second game-mode flag is set for one request; after it is cleared, manual mode off
        // also makes the request do nothing.
        host.serverPlayer.setGameMode(false, true);
        ClientPlayNetworking.send(new PickupPayload(List.of(other.getId())));
        host.serverPlayer.setGameMode(false, false);
        ClientPlayNetworking.send(new ItemPickupModePayload(false));
        ClientPlayNetworking.send(new PickupPayload(List.of(other.getId())));
        assertTrue(other.isAlive());
    }

    @Test
    void pickupAndHarvestShareTwelveRequestsPerTwentyTicks() {
        Host host = TestGame.fresh();
        ItemEntity item = host.spawnItem(new ItemStack(Items.DIAMOND), 4.5, 64, 0.5);
        HarvestCropPayload harvest = new HarvestCropPayload(List.of(new BlockPos(2, 64, 0)), true, true, true);
        // Six pickups and six harvests fill the twelve-request window. Id -1 matches no entity but
        // still counts.
        for (int request = 0; request < 6; request++) {
            ClientPlayNetworking.send(new PickupPayload(List.of(-1)));
            ClientPlayNetworking.send(harvest);
        }
        // The thirteenth request is refused, so the diamond stays; the refused harvest after it
        // shows a message.
        ClientPlayNetworking.send(new PickupPayload(List.of(item.getId())));
        assertTrue(item.isAlive());
        ClientPlayNetworking.send(harvest);
        assertEquals("Too many requests, slow down", host.serverPlayer.overlayMessages().getLast().getString());
        // Twenty ticks later a new window opens and the pickup succeeds.
        host.tick(20);
        ClientPlayNetworking.send(new PickupPayload(List.of(item.getId())));
        assertFalse(item.isAlive());
    }

    @Test
    void leavingForgetsThePickupModeAndRequestWindow() {
        Host host = TestGame.fresh();
        UUID player = host.serverPlayer.getUUID();
        ItemEntity item = host.spawnItem(new ItemStack(Items.DIAMOND), 4.5, 64, 0.5);
        // The window is filled and the mode is turned off before leaving. After rejoining with the
        // same UUID, manual mode is back on and the pickup succeeds, so neither survived.
        for (int request = 0; request < 12; request++) {
            ClientPlayNetworking.send(new PickupPayload(List.of(-1)));
        }
        ClientPlayNetworking.send(new ItemPickupModePayload(false));
        host.leave();
        host.join(0.5, 64, 0.5);
        host.serverPlayer.setUUID(player);
        host.client.player.setUUID(player);
        assertTrue(ManualPickupGuard.isManualPickupEnabled(player));
        ClientPlayNetworking.send(new PickupPayload(List.of(item.getId())));
        assertFalse(item.isAlive());
    }

    @Test
    void limiterWindowSpansTwentyTicksAndResetsWhenTimeGoesBack() {
        UUID player = UUID.randomUUID();
        for (int request = 0; request < 12; request++) {
            // Twelve requests at tick 100 fill the window, and tick 119 is still inside it. Tick
            // 120, twenty ticks on, starts over, and so does tick 50, which is earlier than the
            // window's start.
            assertTrue(ServerRequestLimiter.allow(player, 100));
        }
        assertFalse(ServerRequestLimiter.allow(player, 119));
        assertTrue(ServerRequestLimiter.allow(player, 120));
        assertTrue(ServerRequestLimiter.allow(player, 50));
        // Clears the static entry for this random UUID so no limiter state outlives the test.
        ServerRequestLimiter.forget(player);
    }

    @Test
    void decodersRejectForgedCounts() {
        // Each limit is probed just outside: empty and one-past-largest lists, a negative
        // readiness count, and a 257-character dimension id.
        for (int count : new int[] {0, 129}) {
            assertThrows(DecoderException.class, () -> PickupPayload.STREAM_CODEC.decode(counted("", count)));
        }
        for (int count : new int[] {0, 65}) {
            assertThrows(DecoderException.class, () -> HarvestCropPayload.STREAM_CODEC.decode(counted("", count)));
        }
        for (int count : new int[] {-1, 129}) {
            assertThrows(DecoderException.class,
                    () -> PickupReadinessPayload.STREAM_CODEC.decode(counted("minecraft:overworld", count)));
        }
        assertThrows(DecoderException.class,
                () -> PickupReadinessPayload.STREAM_CODEC.decode(counted("x".repeat(257), 0)));
    }

    /** A buffer holding the readiness header (when a dimension is given) and a forged count. */
    private static RegistryFriendlyByteBuf counted(String dimension, int count) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // An empty dimension writes no header, leaving only the count that the pickup and harvest
        // codecs read first.
        if (!dimension.isEmpty()) {
            // A string field is a VarInt length followed by the bytes; the ids here are ASCII, so
            // the character and byte counts agree. The boolean fills the header field before the
            // count.
            buffer.writeVarInt(dimension.length()).writeBytes(dimension.getBytes());
            buffer.writeBoolean(true);
        }
        buffer.writeVarInt(count);
        return buffer;
    }
}
