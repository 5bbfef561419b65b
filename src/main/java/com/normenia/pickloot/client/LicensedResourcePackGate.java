package com.normenia.pickloot.client;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Allows the licensed sprites and sound only while a loaded resource pack holds the licensed art
 * pack's licence. Until the first reload, and whenever no licence is found, it refuses and the HUD
 * draws its fallbacks.
 */
final class LicensedResourcePackGate {
    static final LicensedResourcePackGate INSTANCE = new LicensedResourcePackGate();
    private static final Identifier LICENSE = Identifier.fromNamespaceAndPath("pickloot", "licensed/license.json");

    private volatile boolean allowed;

    private LicensedResourcePackGate() {
    }

    /**
     * Runs at each client resource reload, so adding or removing the pack takes effect then.
     */
    void onResourceManagerReload(ResourceManager manager) {
        allowed = manager.getResource(LICENSE).isPresent();
    }

    static boolean licensedAssetsAllowed() {
        return INSTANCE.allowed;
    }
}
