/*
 * Carries a client's request to pick up specific item entities by network id, for players in
 * manual pickup mode whose ordinary touch pickup is cancelled by the mixin. The codec writes a
 * VarInt count followed by one VarInt per id, and it checks the 1-128 range on both decode and
 * encode. On the server thread, handle checks the player, the mode flag and the shared rate limit,
 * then runs each valid pickup inside ManualPickupGuard.runAllowed so the cancelled touch path can
 * proceed.
 */
package com.normenia.pickloot.network;

import com.normenia.pickloot.pickup.ManualPickupGuard;

import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public record PickupPayload(List<Integer> entityIds) implements CustomPacketPayload {
    public static final int MAX_ENTITY_IDS = 128;

    /**
     * Squared reach: 64.0 is 8 blocks, measured to the item entity's position.
     */
    private static final double MAX_PICKUP_DISTANCE_SQR = 64.0D;

    public static final Type<PickupPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pickloot", "pickup"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PickupPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public PickupPayload decode(RegistryFriendlyByteBuf buffer) {
                    int count = buffer.readVarInt();
                    if (count < 1 || count > MAX_ENTITY_IDS) {
                        throw new DecoderException("Invalid loot entity count: " + count);
                    }
                    Integer[] entityIds = new Integer[count];
                    for (int index = 0; index < count; index++) {
                        entityIds[index] = buffer.readVarInt();
                    }
                    return new PickupPayload(List.of(entityIds));
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, PickupPayload payload) {
                    int count = payload.entityIds.size();
                    if (count < 1 || count > MAX_ENTITY_IDS) {
                        throw new IllegalArgumentException("Invalid loot entity count: " + count);
                    }
                    buffer.writeVarInt(count);
                    payload.entityIds.forEach(buffer::writeVarInt);
                }
            };

    public PickupPayload {
        // The list is copied first, so the checks and later handling see an unmodifiable list
        // whose contents the caller cannot alter afterwards.
        entityIds = List.copyOf(entityIds);
        if (entityIds.isEmpty() || entityIds.size() > MAX_ENTITY_IDS) {
            throw new IllegalArgumentException("Pickup payload must contain 1-" + MAX_ENTITY_IDS + " ids");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(TYPE, STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                context.server().execute(() -> handle(payload, context.player())));
    }

    private static void handle(PickupPayload payload, ServerPlayer player) {
        // Requests from players not in manual mode are dropped, since their touch pickup is not
        // being blocked.
        if (!player.isAlive() || player.isSpectator()
                || !ManualPickupGuard.isManualPickupEnabled(player.getUUID())) {
            return;
        }
        var level = player.level();
        // Over the limit, the whole request is ignored with no message, unlike harvest requests.
        if (!ServerRequestLimiter.allow(player.getUUID(), level.getGameTime())) {
            return;
        }
        Set<Integer> processed = new HashSet<>();
        for (int entityId : payload.entityIds) {
            // Duplicate ids are handled once; a list of 128 copies of one id costs a single
            // lookup.
            if (!processed.add(entityId)) {
                continue;
            }
            Entity entity = level.getEntity(entityId);
            // A missing entity comes back as null and fails the instanceof test; empty stacks and
            // items beyond reach are also skipped.
            if (entity instanceof ItemEntity item
                    && item.isAlive()
                    && !item.getItem().isEmpty()
                    && player.distanceToSqr(item) <= MAX_PICKUP_DISTANCE_SQR) {
                // Lets the pickup through the manual-only guard on ItemEntity.playerTouch
                ManualPickupGuard.runAllowed(() -> {
                    var interaction = item.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
                    // The item's own interaction is tried first, and the touch pickup runs only
                    // when that interaction does not consume the action.
                    if (!interaction.consumesAction()) {
                        item.playerTouch(player);
                    }
                });
            }
        }
    }
}
