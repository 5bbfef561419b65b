package com.normenia.pickloot;

import com.normenia.pickloot.network.HarvestCropPayload;
import com.normenia.pickloot.network.ItemPickupModePayload;
import com.normenia.pickloot.network.PickupPayload;
import com.normenia.pickloot.network.PickupReadinessPayload;
import com.normenia.pickloot.network.ServerRequestLimiter;
import com.normenia.pickloot.pickup.ManualPickupGuard;
import com.normenia.pickloot.pickup.PickupReadinessSync;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class PickLootMod implements ModInitializer {
    public static final String MOD_ID = "pickloot";

    /**
     * Runs once at mod load: registers the four network payloads, the readiness tick handler, and a
     * disconnect handler that forgets the leaving player's pickup mode and request window.
     */
    @Override
    public void onInitialize() {
        PickupPayload.register();
        HarvestCropPayload.register();
        ItemPickupModePayload.register();
        PickupReadinessPayload.register();
        PickupReadinessSync.registerTick();
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ManualPickupGuard.forget(handler.player.getUUID());
            ServerRequestLimiter.forget(handler.player.getUUID());
        });
    }
}
