package com.normenia.pickloot;

import com.normenia.pickloot.network.HarvestCropPayload;
import com.normenia.pickloot.network.ItemPickupModePayload;
import com.normenia.pickloot.network.PickupPayload;
import com.normenia.pickloot.network.PickupReadinessPayload;
import com.normenia.pickloot.pickup.PickupReadinessSync;

import net.fabricmc.api.ModInitializer;

public final class PickLootMod implements ModInitializer {
    public static final String MOD_ID = "pickloot";

    /**
     * Runs once at mod load: registers the four network payloads, then the readiness tick handler.
     */
    @Override
    public void onInitialize() {
        PickupPayload.register();
        HarvestCropPayload.register();
        ItemPickupModePayload.register();
        PickupReadinessPayload.register();
        PickupReadinessSync.registerTick();
    }
}
