/*
 * Keeps one client-wide pickup readiness state that is fed by server payloads and queried for each
 * item entity. A payload is applied only when its dimension matches the current level, and every
 * applied payload triggers a loot HUD refresh. Each tick passes the current level so the state can
 * switch sessions.
 */
package com.normenia.pickloot.client;

import com.normenia.pickloot.network.PickupReadinessPayload;
import com.normenia.pickloot.pickup.PickupReadinessState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.item.ItemEntity;

public final class PickupReadinessClient {
    private static final PickupReadinessState STATE = new PickupReadinessState();

    private PickupReadinessClient() {
    }

    public static void accept(PickupReadinessPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, or when the payload's dimension identifier string differs from the
        // current one, the payload is dropped.
        if (minecraft.level == null
            || !minecraft.level.dimension().identifier().toString().equals(payload.dimension())) return;
        STATE.accept(minecraft.level, payload.reset(), payload.readyItems());
        LootState.INSTANCE.requestRefresh();
    }

    static boolean isReady(Minecraft minecraft, ItemEntity item) {
        return STATE.isReady(minecraft.level, item.getUUID());
    }

    static void tick(Minecraft minecraft) {
        STATE.switchSession(minecraft.level);
    }
}
