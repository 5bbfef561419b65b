/*
 * An item counts as showable only if it is alive, non-empty and has no pickup delay, and its
 * squared distance is at most 64, which is 8 blocks.
 */
package com.normenia.pickloot.pickup;

public final class PickupReadinessRules {
	private PickupReadinessRules() {}

	public static boolean canShow(boolean alive, boolean empty, boolean hasPickupDelay, double distanceSquared) {
		return alive && !empty && !hasPickupDelay && distanceSquared <= 64.0;
	}
}
