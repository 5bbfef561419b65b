/*
 * Carries a client's request to harvest up to 64 crop blocks, with three flags for replanting,
 * seed source and farmland hydration, and handles it on the server thread. The codec writes a
 * VarInt count, the positions, then the three booleans. The compact constructor copies the list
 * and enforces the 1-64 range for payloads built in code. handle skips dead, spectating and
 * rate-limited players, filters each position, delegates to HarvestableCrop.harvest, tallies the
 * outcomes and sends at most one overlay message.
 */
package com.normenia.pickloot.network;

import com.normenia.pickloot.harvest.HarvestableCrop;

import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record HarvestCropPayload(List<BlockPos> positions,
                                 boolean autoReplant,
                                 boolean useInventorySeeds,
                                 boolean hydrateEmptyFarmland)
        implements CustomPacketPayload {
    public static final int MAX_POSITIONS = 64;

    /**
     * Squared distance: 64.0 allows targets whose block centre is within 8 blocks of the player.
     */
    private static final double MAX_HARVEST_DISTANCE_SQR = 64.0D;

    public static final Type<HarvestCropPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pickloot", "harvest_crops"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HarvestCropPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public HarvestCropPayload decode(RegistryFriendlyByteBuf buffer) {
                    int count = buffer.readVarInt();
                    // The count is rejected before allocating, so a bad packet cannot size the
                    // array; a count of 0 or 65 fails.
                    if (count < 1 || count > MAX_POSITIONS) {
                        throw new DecoderException("Invalid crop position count: " + count);
                    }
                    BlockPos[] positions = new BlockPos[count];
                    for (int index = 0; index < count; index++) {
                        positions[index] = buffer.readBlockPos();
                    }
                    // Arguments are evaluated left to right, so the booleans are read in the same
                    // order encode writes them.
                    return new HarvestCropPayload(
                            List.of(positions), buffer.readBoolean(),
                            buffer.readBoolean(), buffer.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, HarvestCropPayload payload) {
                    buffer.writeVarInt(payload.positions.size());
                    payload.positions.forEach(buffer::writeBlockPos);
                    buffer.writeBoolean(payload.autoReplant);
                    buffer.writeBoolean(payload.useInventorySeeds);
                    buffer.writeBoolean(payload.hydrateEmptyFarmland);
                }
            };

    public HarvestCropPayload {
        // List.copyOf makes the list unmodifiable and throws on null elements.
        positions = List.copyOf(positions);
        if (positions.isEmpty() || positions.size() > MAX_POSITIONS) {
            throw new IllegalArgumentException("Crop payload must contain 1-" + MAX_POSITIONS + " positions");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(TYPE, STREAM_CODEC);
        // The receiver runs on the network thread, so the work is queued onto the server thread
        // before it touches the world.
        ServerPlayNetworking.registerGlobalReceiver(
                TYPE, (payload, context) ->
                        context.server().execute(() -> handle(payload, context.player())));
    }

    private static void handle(HarvestCropPayload payload, ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        var level = player.level();
        if (!ServerRequestLimiter.allow(player.getUUID(), level.getGameTime())) {
            player.sendOverlayMessage(Component.translatable("hud.pickloot.request.rate_limited"));
            return;
        }
        // Positions are deduplicated by their packed long form, so a repeated position is
        // harvested once.
        Set<Long> processed = new HashSet<>();
        int harvested = 0;
        int leftEmpty = 0;
        int protectedTargets = 0;
        int deniedTargets = 0;
        for (BlockPos position : payload.positions) {
            // Positions in unloaded chunks or beyond reach are skipped silently and count toward
            // no tally.
            if (!processed.add(position.asLong())
                    || !level.hasChunkAt(position)
                    || player.distanceToSqr(Vec3.atCenterOf(position)) > MAX_HARVEST_DISTANCE_SQR) {
                continue;
            }
            var outcome = HarvestableCrop.harvest(
                    level, position, player,
                    payload.autoReplant, payload.useInventorySeeds,
                    payload.hydrateEmptyFarmland);
            switch (outcome.result()) {
                case SUCCESS -> {
                    harvested++;
                    // A harvest that left the spot unplanted only counts when replanting was
                    // requested.
                    if (payload.autoReplant && !outcome.replanted()) {
                        leftEmpty++;
                    }
                }
                case PROTECTED -> protectedTargets++;
                case NO_PERMISSION -> deniedTargets++;
                default -> {
                }
            }
        }
        // Messages are chosen in priority order. For example, if two of three positions succeed
        // and one fails to replant, leftEmpty is 1 and the no_seed message is sent. If none
        // succeed and one is protected, the protected message wins over the denied one. Any
        // success with nothing left empty sends nothing.
        if (leftEmpty > 0) {
            player.sendOverlayMessage(Component.translatable(
                    "hud.pickloot.harvest.no_seed", leftEmpty));
        } else if (harvested == 0 && protectedTargets > 0) {
            player.sendOverlayMessage(Component.translatable("hud.pickloot.harvest.protected"));
        } else if (harvested == 0 && deniedTargets > 0) {
            player.sendOverlayMessage(Component.translatable("hud.pickloot.harvest.no_permission"));
        } else if (harvested == 0) {
            player.sendOverlayMessage(Component.translatable("hud.pickloot.harvest.no_longer_ready"));
        }
    }
}
