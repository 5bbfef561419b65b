/*
 * Declares the client settings that the Configuration library registers as pickloot-client, where
 * each annotated public field becomes one entry whose range, slider, pattern or colour editor
 * comes from its annotations. ConfigurationCompat registers this class, reads the fields live
 * through ClientConfig.Values, and writes scale, position and colour changes back using the field
 * names as string paths, so renaming a field breaks those paths as well as existing saved values.
 * Colour entries are six-digit hex text with an optional leading #, parsed and cached elsewhere.
 * The three VisualEditorLink entries hold no data and only give the config screen a place for
 * buttons that open custom editors.
 */
package com.normenia.pickloot.client;

import dev.toma.configuration.config.Config;
import dev.toma.configuration.config.Configurable;

@Config(id = "pickloot", filename = "pickloot-client", group = "pickloot")
public final class ConfigurationClientConfig {

    @Configurable
    @Configurable.Comment(value = "Use the mouse wheel to select nearby loot.", localize = true)
    public boolean mouseWheelEnabled = true;

    @Configurable
    @Configurable.Comment(value = "Require the loot scroll modifier while using the wheel.", localize = true)
    public boolean scrollRequiresModifier = true;

    @Configurable
    @Configurable.Comment(value = "Reverse the direction used to select loot with the wheel.", localize = true)
    public boolean invertScrollDirection = false;

    @Configurable
    @Configurable.Comment(value = "Prevent the wheel from changing the hotbar while selecting loot.", localize = true)
    public boolean captureMouseWheel = true;

    @Configurable
    @Configurable.Comment(value = "Play a UI sound when the selected loot item changes.", localize = true)
    public boolean selectionSoundEnabled = true;

    @Configurable
    @Configurable.Range(min = 0, max = 100)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Selection sound volume. The game's master volume also applies.", localize = true)
    public int selectionSoundVolumePercent = 70;

    @Configurable
    @Configurable.Comment(value = "Show the temporary control guide after entering a world.", localize = true)
    public boolean showControlTutorial = true;

    @Configurable
    @Configurable.Range(min = 0, max = 3600)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "How many seconds the control guide remains visible. 300 is five minutes.", localize = true)
    public int controlTutorialSeconds = 300;

    /**
     * The default is a single space, not an empty string. At startup, ConfigurationCompat resets
     * any other stored title that ClientConfig normalizes to empty to exactly this single space,
     * so all such values end up in one stored form.
     */
    @Configurable
    @Configurable.StringPattern(".{0,80}")
    @Configurable.Comment(value = "Leave empty to use the translated title for the current language.", localize = true)
    public String customLootTitle = " ";

    @Configurable
    @Configurable.Range(min = 1, max = 10)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Maximum number of item cards shown at the same time.", localize = true)
    public int maxVisibleItems = 3;

    /**
     * Both scale percents can also be rewritten at runtime through setHudScalePercent and
     * setControlsScalePercent, which store the given value and save immediately.
     */
    @Configurable
    @Configurable.Range(min = 45, max = 120)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Independent scale of the loot item panel.", localize = true)
    public int hudScalePercent = 61;

    @Configurable
    @Configurable.Range(min = 45, max = 120)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Independent scale of the temporary controls panel.", localize = true)
    public int controlsScalePercent = 57;

    @Configurable
    @Configurable.Comment(value = "Display only the item list without tilt or simulated 3D depth.", localize = true)
    public boolean flatItemList = true;

    @Configurable
    @Configurable.Comment(value = "Display the controls panel without tilt, independently of the item list.", localize = true)
    public boolean flatControls = false;

    @Configurable
    @Configurable.Comment(value = "Show nearby loot cards in first person without looking down. Range and filters still apply.", localize = true)
    public boolean showLootWithoutLookingDown = false;

    @Configurable
    @Configurable.Range(min = 1, max = 8)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Maximum distance for detecting and picking up loot in first person.", localize = true)
    public int firstPersonInteractionRadius = 2;

    @Configurable
    @Configurable.Range(min = 1, max = 8)
    @Configurable.Gui.Slider
    @Configurable.Comment(value = "Maximum distance for detecting and picking up loot in third person.", localize = true)
    public int thirdPersonInteractionRadius = 1;

    @Configurable
    @Configurable.Comment(value = "Show ground items in PickLoot. Disabling this restores vanilla collision pickup.", localize = true)
    public boolean enableItemPickup = true;

    @Configurable
    @Configurable.Comment(value = "Show mature crops in PickLoot and harvest them with the pickup controls.", localize = true)
    public boolean enableCropHarvesting = true;

    @Configurable
    @Configurable.Comment(value = "Automatically replant crops harvested through PickLoot.", localize = true)
    public boolean autoReplantCrops = true;

    @Configurable
    @Configurable.Comment(value = "Use a seed from the inventory when crop drops contain none. Harvesting still succeeds without seeds.", localize = true)
    public boolean useInventorySeeds = true;

    @Configurable
    @Configurable.Comment(value = "Leave farmland fully hydrated when a harvested crop cannot be replanted.", localize = true)
    public boolean hydrateEmptyFarmland = true;

    /**
     * This and every other colour entry must match the pattern, which accepts forms such as 20252E
     * or #20252E. At startup, stored values are rewritten to uppercase #RRGGBB, and unparsable
     * text falls back to the default shown here.
     */
    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String panelColor = "#20252E";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String selectedPanelColor = "#2C73D2";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String accentColor = "#FFBD01";

    @Configurable
    @Configurable.Comment(value = "Color the complete card border by item rarity and hide the rarity diamond.", localize = true)
    public boolean rarityBorderMode = false;

    @Configurable
    @Configurable.Comment(value = "Use the original rarity sprite colors supplied by the active resource pack.", localize = true)
    public boolean useRarityTextureColors = false;

    /**
     * The rarity colours use cache slots 3 to 7 in ConfigurationCompat, in the order normal,
     * common, rare, epic, legendary. That order must match there and in setRarityColors.
     */
    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String rarityNormalColor = "#FFFFFF";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String rarityCommonColor = "#FFFFFF";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String rarityRareColor = "#1FF6FF";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String rarityEpicColor = "#E732FF";

    @Configurable
    @Configurable.Gui.ColorValue
    @Configurable.StringPattern("#?[0-9a-fA-F]{6}")
    public String rarityLegendaryColor = "#FFA100";

    /**
     * Carries no settings. The custom display adapter draws this entry as an open button, and the
     * Java field name alone decides which editor opens, so renaming this field or its two siblings
     * disconnects the button.
     */
    @Configurable
    public VisualEditorLink visualPositionEditor = new VisualEditorLink();

    @Configurable
    public VisualEditorLink visualColorEditor = new VisualEditorLink();

    @Configurable
    public VisualEditorLink visualRarityEditor = new VisualEditorLink();

    /**
     * All four positions range over 0 to 1000. setLayoutPositions writes them together and then
     * saves once.
     */
    @Configurable
    @Configurable.Range(min = 0, max = 1000)
    @Configurable.Gui.Slider
    public int hudPositionX = 578;

    @Configurable
    @Configurable.Range(min = 0, max = 1000)
    @Configurable.Gui.Slider
    public int hudPositionY = 531;

    @Configurable
    @Configurable.Range(min = 0, max = 1000)
    @Configurable.Gui.Slider
    public int controlsPositionX = 607;

    @Configurable
    @Configurable.Range(min = 0, max = 1000)
    @Configurable.Gui.Slider
    public int controlsPositionY = 324;

    /**
     * An empty marker type, matched by exact class in ConfigurationCompat.registerVisualEditors.
     * The adapter never reads the entry's value, so fields added here would not be shown.
     */
    public static final class VisualEditorLink {}
}
