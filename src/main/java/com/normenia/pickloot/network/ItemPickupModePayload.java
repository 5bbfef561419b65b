/*
 * Lets a client tell the server whether it wants manual-only item pickup. The server stores that
 * choice per player in ManualPickupGuard, where the touch-pickup mixin and the pickup request
 * handler read it.
 */
package com.normenia.pickloot.network;

import com.normenia.pickloot.pickup.ManualPickupGuard;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record ItemPickupModePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<ItemPickupModePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pickloot", "item_pickup_mode"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemPickupModePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeBoolean(payload.enabled),
                    buffer -> new ItemPickupModePayload(buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(TYPE, STREAM_CODEC);
        // Handling is moved onto the server thread, so the guard is updated in step with game
        // ticks.
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                context.server().execute(() -> handle(payload, context.player())));
    }

    private static void handle(ItemPickupModePayload payload, ServerPlayer player) {
        // The flag is stored under the player's UUID, the same key that the mixin and
        // PickupPayload.handle query.
        ManualPickupGuard.setManualPickupEnabled(player.getUUID(), payload.enabled);
    }
}
