/*
 * Carries a server-to-client snapshot for one dimension: a reset flag and up to 128 item UUIDs.
 * The server calls send, and on the client the receiver passes each decoded snapshot to
 * PickupReadinessClient.accept on the client thread. register adds the clientbound type and its
 * codec, while registerClient adds the receiver using client-only networking.
 */
package com.normenia.pickloot.network;

import com.normenia.pickloot.client.PickupReadinessClient;

import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record PickupReadinessPayload(String dimension, boolean reset, List<UUID> readyItems)
        implements CustomPacketPayload {
    public static final int MAX_ITEMS = 128;

    public static final Type<PickupReadinessPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pickloot", "pickup_readiness"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PickupReadinessPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> encode(payload, buffer),
                    buffer -> decode(buffer));

    /**
     * Unlike the request payloads, an empty list is valid here; the 256-character dimension limit
     * matches the length given to readUtf and writeUtf.
     */
    public PickupReadinessPayload {
        readyItems = List.copyOf(readyItems);
        if (dimension == null || dimension.isEmpty() || dimension.length() > 256
                || readyItems.size() > MAX_ITEMS) {
            throw new IllegalArgumentException("Invalid pickup readiness snapshot");
        }
    }

    public static PickupReadinessPayload decode(FriendlyByteBuf buffer) {
        String dimension = buffer.readUtf(256);
        boolean reset = buffer.readBoolean();
        int count = buffer.readVarInt();
        // The count is checked before the array is allocated; any value from 0 to 128 passes.
        if (count < 0 || count > MAX_ITEMS) {
            throw new DecoderException("Invalid readiness item count");
        }
        UUID[] readyItems = new UUID[count];
        for (int index = 0; index < count; index++) {
            readyItems[index] = buffer.readUUID();
        }
        // Fields are read in the order encode writes them: dimension, reset flag, count, then
        // UUIDs.
        return new PickupReadinessPayload(dimension, reset, List.of(readyItems));
    }

    public static void encode(PickupReadinessPayload payload, FriendlyByteBuf buffer) {
        buffer.writeUtf(payload.dimension, 256);
        buffer.writeBoolean(payload.reset);
        buffer.writeVarInt(payload.readyItems.size());
        payload.readyItems.forEach(buffer::writeUUID);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        // Handling is queued onto the client thread, so client state is updated off the network
        // thread.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                context.client().execute(() -> PickupReadinessClient.accept(payload)));
    }

    public static void send(ServerPlayer player, PickupReadinessPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
