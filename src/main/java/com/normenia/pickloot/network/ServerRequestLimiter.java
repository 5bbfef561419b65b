/*
 * Limits each player to 12 accepted requests per fixed 20-tick window, keyed by UUID and shared by
 * the harvest and pickup handlers.
 */
package com.normenia.pickloot.network;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerRequestLimiter {
    private static final int WINDOW_TICKS = 20;
    private static final int MAX_REQUESTS_PER_WINDOW = 12;
    private static final ConcurrentHashMap<UUID, Window> WINDOWS = new ConcurrentHashMap<>();

    private ServerRequestLimiter() {
    }

    public static boolean allow(UUID playerId, long gameTime) {
        Window window = WINDOWS.computeIfAbsent(playerId, ignored -> new Window(gameTime));
        synchronized (window) {
            // A new window opens after 20 ticks or when game time goes backwards. For example, if
            // a window starts at tick 100, the 13th call before tick 120 is refused, and a call at
            // tick 120 resets the count.
            if (gameTime - window.startedAt >= WINDOW_TICKS || gameTime < window.startedAt) {
                window.startedAt = gameTime;
                window.requests = 0;
            }
            if (window.requests >= MAX_REQUESTS_PER_WINDOW) {
                return false;
            }
            window.requests++;
            return true;
        }
    }

    public static void forget(UUID playerId) {
        WINDOWS.remove(playerId);
    }

    private static final class Window {
        long startedAt;
        int requests;

        Window(long startedAt) {
            this.startedAt = startedAt;
        }
    }
}
