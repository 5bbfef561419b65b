package com.normenia.pickloot.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Whitelist and blacklist of item ids for the loot HUD, kept with the enabled flag in a JSON file
 * in the config directory and written after every change.
 */
final class LootFilter {
    static final LootFilter INSTANCE = new LootFilter();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pickloot-filter.json");
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private boolean enabled = true;
    private final List<Identifier> whitelist = new ArrayList<>();
    private final List<Identifier> blacklist = new ArrayList<>();

    private LootFilter() {
    }

    /**
     * Reads the file when it exists. A missing or unreadable file leaves the filter on with empty
     * lists, and unparsable ids are skipped.
     */
    void initialize() {
        if (!Files.isRegularFile(FILE)) {
            return;
        }
        try {
            StoredData data = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), StoredData.class);
            if (data == null) {
                return;
            }
            enabled = data.enabled;
            whitelist.clear();
            blacklist.clear();
            read(data.whitelist, whitelist);
            read(data.blacklist, blacklist);
        } catch (IOException | JsonParseException exception) {
            LOGGER.warn("Could not read PickLoot filter from {}", FILE, exception);
        }
    }

    private static void read(List<String> stored, List<Identifier> target) {
        if (stored == null) {
            return;
        }
        for (String text : stored) {
            Identifier id = text == null ? null : Identifier.tryParse(text);
            if (id != null && !target.contains(id)) {
                target.add(id);
            }
        }
    }

    boolean enabled() {
        return enabled;
    }

    void toggle() {
        enabled = !enabled;
        save();
    }

    List<Identifier> whitelist() {
        return List.copyOf(whitelist);
    }

    List<Identifier> blacklist() {
        return List.copyOf(blacklist);
    }

    /**
     * Puts the item on one list and takes it off the other; DEFAULT takes it off both.
     */
    void setRule(ItemStack stack, Rule rule) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        whitelist.remove(id);
        blacklist.remove(id);
        switch (rule) {
            case WHITELIST -> whitelist.add(id);
            case BLACKLIST -> blacklist.add(id);
            case DEFAULT -> {
            }
        }
        save();
    }

    /**
     * With the filter off every item shows. With it on, a blacklisted item is hidden, and while
     * the whitelist is not empty only whitelisted items show.
     */
    boolean allows(ItemStack stack) {
        if (!enabled) {
            return true;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return !blacklist.contains(id) && (whitelist.isEmpty() || whitelist.contains(id));
    }

    private void save() {
        StoredData data = new StoredData();
        data.enabled = enabled;
        whitelist.forEach(id -> data.whitelist.add(id.toString()));
        blacklist.forEach(id -> data.blacklist.add(id.toString()));
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LOGGER.warn("Could not save PickLoot filter to {}", FILE, exception);
        }
    }

    enum Rule { WHITELIST, BLACKLIST, DEFAULT }

    private static final class StoredData {
        boolean enabled = true;
        List<String> whitelist = new ArrayList<>();
        List<String> blacklist = new ArrayList<>();
    }
}
