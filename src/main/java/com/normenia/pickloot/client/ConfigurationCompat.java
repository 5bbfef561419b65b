/*
 * Connects the Configuration library to ClientConfig. initialize registers
 * ConfigurationClientConfig in YAML format, installs the custom display adapter for
 * VisualEditorLink entries, normalizes the stored title and colour text, and then gives
 * ClientConfig an anonymous Values view. Getters read the live config fields on each call, except
 * the colours, which are parsed from hex text and cached in two parallel eight-slot arrays keyed
 * by that text. Setters write by field-name path through the shared static holder and then save.
 * initialize must therefore run before createScreen or any setter.
 */
package com.normenia.pickloot.client;

import dev.toma.configuration.Configuration;
import dev.toma.configuration.client.ConfigurationClient;
import dev.toma.configuration.client.screen.ConfigScreen;
import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.adapter.TypeMatcher;
import dev.toma.configuration.config.format.ConfigFormats;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_2960;
import net.minecraft.class_437;

final class ConfigurationCompat {

    /**
     * Set by initialize and null before that; every helper below reads or writes through it.
     */
    private static ConfigHolder<ConfigurationClientConfig> holder;

    private ConfigurationCompat() {
    }

    static void initialize() {
        // This must come first, because each later step, including the migrations, goes through
        // holder.
        holder = Configuration.registerConfig(ConfigurationClientConfig.class, ConfigFormats.YAML);
        registerVisualEditors();
        // Both migrations run before the config instance is read below, so the colour cache is
        // seeded from text that has already been normalized.
        migrateEmptyCustomTitle();
        migrateLegacyColors();
        final ConfigurationClientConfig config = holder.getConfigInstance();
        // Slot layout shared by the getters and setters: 0 panel, 1 selected panel, 2 accent, 3 to
        // 7 rarity normal, common, rare, epic, legendary. Each text slot holds the string that was
        // last parsed into the value slot with the same index.
        final String[] cachedColorText = {
                config.panelColor,
                config.selectedPanelColor,
                config.accentColor,
                config.rarityNormalColor,
                config.rarityCommonColor,
                config.rarityRareColor,
                config.rarityEpicColor,
                config.rarityLegendaryColor
        };
        // These fallbacks repeat the field defaults in ConfigurationClientConfig and the ones
        // passed in the getters and migrateLegacyColors, so they must be changed together.
        final int[] cachedColorValue = {
                parseColor(config.panelColor, 0x20252E),
                parseColor(config.selectedPanelColor, 0x2C73D2),
                parseColor(config.accentColor, 0xFFBD01),
                parseColor(config.rarityNormalColor, 0xFFFFFF),
                parseColor(config.rarityCommonColor, 0xFFFFFF),
                parseColor(config.rarityRareColor, 0x1FF6FF),
                parseColor(config.rarityEpicColor, 0xE732FF),
                parseColor(config.rarityLegendaryColor, 0xFFA100)
        };
        // Boolean and int getters return the fields directly, so values edited in the config
        // screen are picked up on the next call without registering again.
        ClientConfig.useConfiguration(new ClientConfig.Values() {
            @Override public boolean mouseWheelEnabled() { return config.mouseWheelEnabled; }
            @Override public boolean scrollRequiresModifier() { return config.scrollRequiresModifier; }
            @Override public boolean invertScrollDirection() { return config.invertScrollDirection; }
            @Override public boolean captureMouseWheel() { return config.captureMouseWheel; }
            @Override public boolean selectionSoundEnabled() { return config.selectionSoundEnabled; }
            @Override public int selectionSoundVolumePercent() { return config.selectionSoundVolumePercent; }
            @Override public boolean showControlTutorial() { return config.showControlTutorial; }
            @Override public int controlTutorialSeconds() { return config.controlTutorialSeconds; }
            @Override public String customLootTitle() { return config.customLootTitle; }
            @Override public int maxVisibleItems() { return config.maxVisibleItems; }
            @Override public int hudScalePercent() { return config.hudScalePercent; }
            @Override public int controlsScalePercent() { return config.controlsScalePercent; }
            @Override public boolean flatItemList() { return config.flatItemList; }
            @Override public boolean flatControls() { return config.flatControls; }
            @Override public boolean showLootWithoutLookingDown() { return config.showLootWithoutLookingDown; }
            @Override public int firstPersonInteractionRadius() {
                return config.firstPersonInteractionRadius;
            }
            @Override public int thirdPersonInteractionRadius() {
                return config.thirdPersonInteractionRadius;
            }
            @Override public boolean enableItemPickup() {
                return config.enableItemPickup;
            }
            @Override public boolean enableCropHarvesting() {
                return config.enableCropHarvesting;
            }
            @Override public boolean autoReplantCrops() {
                return config.autoReplantCrops;
            }
            @Override public boolean useInventorySeeds() {
                return config.useInventorySeeds;
            }
            @Override public boolean hydrateEmptyFarmland() {
                return config.hydrateEmptyFarmland;
            }
            // Colour getters pass the current field text to cachedColor, so a parse happens only
            // after the text changes.
            @Override public int panelColor() {
                return cachedColor(0, config.panelColor, 0x20252E);
            }
            @Override public int selectedPanelColor() {
                return cachedColor(1, config.selectedPanelColor, 0x2C73D2);
            }
            @Override public int accentColor() {
                return cachedColor(2, config.accentColor, 0xFFBD01);
            }
            @Override public boolean rarityBorderMode() { return config.rarityBorderMode; }
            @Override public boolean useRarityTextureColors() {
                return config.useRarityTextureColors;
            }
            @Override public int rarityNormalColor() {
                return cachedColor(3, config.rarityNormalColor, 0xFFFFFF);
            }
            @Override public int rarityCommonColor() {
                return cachedColor(4, config.rarityCommonColor, 0xFFFFFF);
            }
            @Override public int rarityRareColor() { return cachedColor(5, config.rarityRareColor, 0x1FF6FF); }
            @Override public int rarityEpicColor() {
                return cachedColor(6, config.rarityEpicColor, 0xE732FF);
            }
            @Override public int rarityLegendaryColor() {
                return cachedColor(7, config.rarityLegendaryColor, 0xFFA100);
            }
            @Override public int hudPositionX() { return config.hudPositionX; }
            @Override public int hudPositionY() { return config.hudPositionY; }
            @Override public int controlsPositionX() { return config.controlsPositionX; }
            @Override public int controlsPositionY() { return config.controlsPositionY; }

            // Writes this single entry and then saves the whole holder.
            @Override
            public void setHudScalePercent(int percent) {
                setInt("hudScalePercent", percent);
                holder.save();
            }

            @Override
            public void setControlsScalePercent(int percent) {
                setInt("controlsScalePercent", percent);
                holder.save();
            }

            @Override
            public void setLayoutPositions(int hudX, int hudY, int controlsX, int controlsY) {
                setInt("hudPositionX", hudX);
                setInt("hudPositionY", hudY);
                setInt("controlsPositionX", controlsX);
                setInt("controlsPositionY", controlsY);
                holder.save();
            }

            @Override
            public void setColors(int panel, int selectedPanel, int accent) {
                // Values are masked to 24 bits, so 0xFF2C73D2 becomes the text #2C73D2 and the
                // value 0x2C73D2. The cache receives exactly the text being written, so a later
                // getter that sees that text reuses the stored value instead of parsing again.
                cachedColorText[0] = toHex(panel);
                cachedColorText[1] = toHex(selectedPanel);
                cachedColorText[2] = toHex(accent);
                cachedColorValue[0] = panel & 0xFFFFFF;
                cachedColorValue[1] = selectedPanel & 0xFFFFFF;
                cachedColorValue[2] = accent & 0xFFFFFF;
                setString("panelColor", cachedColorText[0]);
                setString("selectedPanelColor", cachedColorText[1]);
                setString("accentColor", cachedColorText[2]);
                holder.save();
            }

            @Override
            public void setRarityColors(
                    int normal,
                    int common,
                    int rare,
                    int epic,
                    int legendary
            ) {
                // values and paths are parallel arrays, and their order must match cache slots 3
                // to 7.
                final int[] values = {normal, common, rare, epic, legendary};
                final String[] paths = {
                        "rarityNormalColor",
                        "rarityCommonColor",
                        "rarityRareColor",
                        "rarityEpicColor",
                        "rarityLegendaryColor"
                };
                for (int index = 0; index < values.length; index++) {
                    // Rarity entries come after the three panel colours, so loop index 0 (normal)
                    // maps to slot 3 and index 4 (legendary) maps to slot 7.
                    final int cacheIndex = index + 3;
                    cachedColorText[cacheIndex] = toHex(values[index]);
                    cachedColorValue[cacheIndex] = values[index] & 0xFFFFFF;
                    setString(paths[index], cachedColorText[cacheIndex]);
                }
                holder.save();
            }

            // Parses again only when the field text differs from the cached text. For example,
            // after the screen stores #ff0000, the next call caches that text with the value
            // 0xFF0000. An unparsable edit caches the fallback value until the text changes again.
            private int cachedColor(int index, String current, int fallback) {
                if (!Objects.equals(current, cachedColorText[index])) {
                    cachedColorText[index] = current;
                    cachedColorValue[index] = parseColor(current, fallback);
                }
                return cachedColorValue[index];
            }
        });
    }

    /**
     * Builds the library's config screen over holder and passes parent along. initialize must
     * already have set holder.
     */
    static class_437 createScreen(class_437 parent) {
        return new ConfigScreen(holder, holder.getTitle(), holder.getValueMap(), parent);
    }

    /**
     * The matcher compares the class by identity, so only VisualEditorLink itself matches. The
     * adapter is registered on this holder's theme only.
     */
    private static void registerVisualEditors() {
        final TypeMatcher matcher = new TypeMatcher.NamedMatcherImpl(
                class_2960.method_60655("pickloot", "visual_editor_link"),
                type -> type == ConfigurationClientConfig.VisualEditorLink.class
        );
        ConfigurationClient.setCustomConfigTheme(
                holder,
                theme -> theme.registerDisplayAdapter(
                        matcher,
                        new ConfigurationVisualEditorAdapter()
                )
        );
    }

    /**
     * The non-short-circuit |= makes all eight entries get normalized even after one has changed,
     * and the holder is saved once at the end, and only if some entry was rewritten.
     */
    private static void migrateLegacyColors() {
        boolean changed = false;
        changed |= normalizeColorValue("panelColor", 0x20252E);
        changed |= normalizeColorValue("selectedPanelColor", 0x2C73D2);
        changed |= normalizeColorValue("accentColor", 0xFFBD01);
        changed |= normalizeColorValue("rarityNormalColor", 0xFFFFFF);
        changed |= normalizeColorValue("rarityCommonColor", 0xFFFFFF);
        changed |= normalizeColorValue("rarityRareColor", 0x1FF6FF);
        changed |= normalizeColorValue("rarityEpicColor", 0xE732FF);
        changed |= normalizeColorValue("rarityLegendaryColor", 0xFFA100);
        if (changed) holder.save();
    }

    /**
     * A missing entry is read as the single space and left alone. Any other value that normalizes
     * to empty is overwritten with the single space and saved.
     */
    private static void migrateEmptyCustomTitle() {
        final String current = holder.getValue("customLootTitle", String.class)
                .orElse(" ");
        if (ClientConfig.normalizeCustomLootTitle(current).isEmpty()
                && !" ".equals(current)) {
            setString("customLootTitle", " ");
            holder.save();
        }
    }

    /**
     * Returns true only when it rewrote the entry. A missing entry becomes the fallback hex, which
     * normalizes to itself and is not written. For example, 2c73d2 normalizes to #2C73D2, which
     * differs from the stored text, so it is written back.
     */
    private static boolean normalizeColorValue(String path, int fallback) {
        final String current = holder.getValue(path, String.class).orElse(toHex(fallback));
        final String normalized = normalizeColor(current, fallback);
        if (normalized.equals(current)) return false;
        setString(path, normalized);
        return true;
    }

    /**
     * Hex is tried before decimal. #abcdef and abcdef both give #ABCDEF. 16777215 has eight
     * digits, fails the hex test and parses as decimal 0xFFFFFF, giving #FFFFFF. A six-digit
     * decimal such as 123456 matches the hex pattern and is read as hex. Null, negative numbers,
     * values above 0xFFFFFF, non-numbers and a # followed by a decimal all give the fallback.
     */
    private static String normalizeColor(String value, int fallback) {
        if (value == null) return toHex(fallback);
        final String trimmed = value.trim();
        final String digits = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
        if (digits.matches("[0-9a-fA-F]{6}")) {
            return "#" + digits.toUpperCase(Locale.ROOT);
        }
        try {
            final int decimal = Integer.parseInt(trimmed);
            return decimal >= 0 && decimal <= 0xFFFFFF ? toHex(decimal) : toHex(fallback);
        } catch (NumberFormatException ignored) {
            return toHex(fallback);
        }
    }

    /**
     * This parse cannot fail, because normalizeColor always returns # followed by exactly six hex
     * digits.
     */
    private static int parseColor(String value, int fallback) {
        final String normalized = normalizeColor(value, fallback);
        return Integer.parseInt(normalized.substring(1), 16);
    }

    private static String toHex(int color) {
        // The mask drops everything above 24 bits, so negative or alpha-bearing ints still give
        // six digits; for example, 0xFF20252E gives #20252E.
        return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
    }

    private static void setInt(String path, int value) {
        // If the holder yields no value for the path, nothing is written and no error is raised,
        // so paths must match the field names exactly.
        holder.getConfigValue(path, Integer.class).ifPresent(configValue -> {
            configValue.setValue(value);
            configValue.save();
        });
    }

    private static void setString(String path, String value) {
        // Same rule as setInt: if the holder yields no value for the path, nothing happens.
        holder.getConfigValue(path, String.class).ifPresent(configValue -> {
            configValue.setValue(value);
            configValue.save();
        });
    }
}
