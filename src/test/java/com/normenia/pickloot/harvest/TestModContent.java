package com.normenia.pickloot.harvest;

import net.fabricmc.api.ModInitializer;

/**
 * A test-only mod: registers other mods' crops while the host loads the mods, before anything
 * builds the known-crop table, as those mods' own content would be.
 */
public final class TestModContent implements ModInitializer {
    @Override
    public void onInitialize() {
        KnownCropCompatibilityTest.register();
    }
}
