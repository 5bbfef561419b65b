/*
 * Holds the item ids marked ready for one session object. The set is cleared whenever a session
 * that is not the same object is passed in, so ids never carry over from one session to the next.
 */
package com.normenia.pickloot.pickup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PickupReadinessState {
	private Object session;
	private final Set<UUID> ready = new HashSet<>();

	public void switchSession(Object current) {
		if (session != current) {
			session = current;
			ready.clear();
		}
	}

	public void accept(Object current, boolean reset, List<UUID> items) {
		switchSession(current);
		if (reset) ready.clear();
		// A null session keeps the set empty, and isReady always answers false for a null session.
		if (current != null) ready.addAll(items);
	}

	public boolean isReady(Object current, UUID itemId) {
		switchSession(current);
		return current != null && ready.contains(itemId);
	}
}
