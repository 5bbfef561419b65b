/*
 * Tracks two independent things: a per-thread nesting depth that marks code run through
 * runAllowed, and a set of player ids shared across threads for which manual pickup is switched
 * off. A player absent from that set counts as enabled.
 */
package com.normenia.pickloot.pickup;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ManualPickupGuard {
	private static final ThreadLocal<Integer> MANUAL_PICKUP_DEPTH = ThreadLocal.withInitial(() -> 0);
	private static final Set<UUID> VANILLA_PICKUP_PLAYERS = ConcurrentHashMap.newKeySet();

	private ManualPickupGuard() {}

	public static void runAllowed(Runnable action) {
		int previousDepth = MANUAL_PICKUP_DEPTH.get();
		MANUAL_PICKUP_DEPTH.set(previousDepth + 1);
		try {
			action.run();
		} finally {
			// Removing the value at depth zero drops the thread's entry instead of storing 0.
			// Restoring previousDepth keeps an outer runAllowed call allowed when calls nest, for
			// example going from depth 2 back to 1.
			if (previousDepth == 0) {
				MANUAL_PICKUP_DEPTH.remove();
			} else {
				MANUAL_PICKUP_DEPTH.set(previousDepth);
			}
		}
	}

	public static boolean isAllowed() {
		return MANUAL_PICKUP_DEPTH.get() > 0;
	}

	public static void setManualPickupEnabled(UUID playerId, boolean enabled) {
		if (enabled) {
			VANILLA_PICKUP_PLAYERS.remove(playerId);
		} else {
			VANILLA_PICKUP_PLAYERS.add(playerId);
		}
	}

	public static boolean isManualPickupEnabled(UUID playerId) {
		return !VANILLA_PICKUP_PLAYERS.contains(playerId);
	}

	public static void forget(UUID playerId) {
		VANILLA_PICKUP_PLAYERS.remove(playerId);
	}
}
