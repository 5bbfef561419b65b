/*
 * On every even server tick, collects for each player the ids of nearby items that pass
 * PickupReadinessRules and sends them as PickupReadinessPayload messages. Nothing is sent unless
 * the level or the id set differs from the last snapshot recorded for that player. Players who are
 * dead, spectating or have manual pickup disabled get an empty set. registerTick hooks tick into
 * the end of each server tick.
 */
package com.normenia.pickloot.pickup;

import com.normenia.pickloot.network.PickupReadinessPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

public final class PickupReadinessSync {
	/**
	 * Keys are weak, so entries for player objects that are no longer referenced can be dropped
	 * without explicit removal.
	 */
	private static final WeakHashMap<ServerPlayer, Snapshot> PREVIOUS = new WeakHashMap<>();

	private PickupReadinessSync() {}

	public static void tick(MinecraftServer server) {
		if (server.getTickCount() % 2 != 0) return;
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			ServerLevel level = player.level();
			Set<UUID> ready = new HashSet<>();
			if (player.isAlive() && !player.isSpectator() && ManualPickupGuard.isManualPickupEnabled(player.getUUID())) {
				// The box inflated by 8 only narrows the search, and the predicate's
				// squared-distance limit of 64 cuts off the box corners.
				for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8.0),
						candidate -> PickupReadinessRules.canShow(candidate.isAlive(), candidate.getItem().isEmpty(),
								candidate.hasPickUpDelay(), player.distanceToSqr(candidate)))) {
					ready.add(item.getUUID());
				}
			}
			Snapshot current = new Snapshot(level, Set.copyOf(ready));
			if (current.equals(PREVIOUS.get(player))) continue;
			PREVIOUS.put(player, current);
			List<UUID> ids = new ArrayList<>(ready);
			String dimension = level.dimension().identifier().toString();
			// An empty set is still sent as one message with the flag set true, so the receiver
			// learns that nothing is ready.
			if (ids.isEmpty()) {
				PickupReadinessPayload.send(player, new PickupReadinessPayload(dimension, true, List.of()));
				continue;
			}
			// Splits ids into chunks of MAX_ITEMS, and only the first chunk gets true because
			// start is 0. For example, with a limit of 100 and 250 ids, the chunks are 0 to 99
			// (true), 100 to 199, and 200 to 249.
			for (int start = 0; start < ids.size(); start += PickupReadinessPayload.MAX_ITEMS) {
				int end = Math.min(start + PickupReadinessPayload.MAX_ITEMS, ids.size());
				PickupReadinessPayload.send(player,
						new PickupReadinessPayload(dimension, start == 0, ids.subList(start, end)));
			}
		}
	}

	public static void registerTick() {
		ServerTickEvents.END_SERVER_TICK.register(PickupReadinessSync::tick);
	}

	private record Snapshot(Object level, Set<UUID> items) {}
}
