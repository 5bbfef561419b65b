/*
 * Gives the mod-menu integration a config-screen factory that builds LootConfigHubScreen from the
 * parent screen.
 */
package com.normenia.pickloot.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class PickLootModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return LootConfigHubScreen::new;
    }
}
