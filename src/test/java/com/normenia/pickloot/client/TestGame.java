package com.normenia.pickloot.client;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.fml.config.ModConfig;

import standin.Host;

/**
 * Test helper: the stand-in host with the mod loaded, started once per run, and a fresh world with
 * a player at (0.5, 64, 0.5) looking down, default client settings, an empty filter and a new
 * control tutorial.
 */
public final class TestGame {
    private TestGame() {
    }

    public static Host fresh() {
        Host host = Host.start();
        host.leave();
        host.clearWorld();
        host.serverLevel.getGameRules().set(GameRules.BLOCK_DROPS, true);
        host.serverLevel.getWorldBorder().setSize(59_999_968);
        host.client.options.setCameraType(CameraType.FIRST_PERSON);
        // A frame with the HUD hidden drops the HUD's fade and scroll of the last run.
        host.client.gui.hud.setHidden(true);
        host.frame();
        host.client.gui.hud.setHidden(false);
        try {
            Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("pickloot-client.toml"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        ConfigRegistry.INSTANCE.register("pickloot", ModConfig.Type.CLIENT, ClientConfig.SPEC);
        LootFilter filter = LootFilter.INSTANCE;
        filter.whitelist().forEach(id -> filter.setRule(stack(id.toString()), LootFilter.Rule.DEFAULT));
        filter.blacklist().forEach(id -> filter.setRule(stack(id.toString()), LootFilter.Rule.DEFAULT));
        if (!filter.enabled()) {
            filter.toggle();
        }
        LootState.INSTANCE.resetControlTutorial();
        host.join(0.5, 64, 0.5);
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        host.tick();
        return host;
    }

    private static ItemStack stack(String id) {
        return new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getValue(net.minecraft.resources.Identifier.parse(id)));
    }

    /** The HUD's text after two frames, as its fade-in runs on real time between frames. */
    public static List<String> hudTexts(Host host) {
        host.frame();
        try {
            Thread.sleep(30);
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
        }
        return host.frame().texts();
    }
}
