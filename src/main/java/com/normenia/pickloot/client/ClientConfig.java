/*
 * Holds the client settings for the loot HUD, for mouse-wheel selection, for crop harvesting and
 * for colours and layout. A static initializer builds a NeoForge ModConfigSpec. Static getters
 * read from the Values object passed to useConfiguration, or from the spec entries when none has
 * been set. Setters first clamp or mask their arguments, then either hand them to Values or write
 * the spec entries and call SPEC.save() once. The rare, epic and legendary colour getters first
 * run a one-time migration. It rewrites old stored rarity colours in the spec, guarded by a static
 * flag.
 */
package com.normenia.pickloot.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Configuración cliente; usa {@link Values} si se ha establecido y, si no, la especificación de NeoForge. */
final class ClientConfig {

    /**
     * Scale defaults are percentages. hudScale() and controlsScale() divide them by 100, so 61
     * becomes a factor of 0.61F and 57 becomes 0.57F.
     */
    static final int DEFAULT_HUD_SCALE_PERCENT = 61;
    static final int DEFAULT_CONTROLS_SCALE_PERCENT = 57;
    /**
     * Both scale entries share this 45..120 range: the hudScalePercent and controlsScalePercent
     * spec definitions, and the clamping in both scale setters.
     */
    static final int MIN_HUD_SCALE_PERCENT = 45;
    static final int MAX_HUD_SCALE_PERCENT = 120;
    /**
     * Bounds for maxVisibleItems: the spec accepts 1..10 and defaults to 3 cards.
     */
    static final int DEFAULT_MAX_VISIBLE_ITEMS = 3;
    static final int MIN_VISIBLE_ITEMS = 1;
    static final int MAX_VISIBLE_ITEMS = 10;
    /**
     * An empty title makes customLootTitle() return "", which the spec comment describes as
     * showing the default header.
     */
    static final String DEFAULT_CUSTOM_LOOT_TITLE = "";
    /**
     * Both radius entries are defined in blocks and restricted to 1..8 by the spec; first person
     * defaults to 2 and third person to 1.
     */
    static final int DEFAULT_FIRST_PERSON_INTERACTION_RADIUS = 2;
    static final int DEFAULT_THIRD_PERSON_INTERACTION_RADIUS = 1;
    /**
     * Position defaults use the normalized 0..1000 scale enforced by the spec ranges and by
     * clampPosition, not pixels.
     */
    static final int DEFAULT_HUD_POSITION_X = 578;
    static final int DEFAULT_HUD_POSITION_Y = 531;
    static final int DEFAULT_CONTROLS_POSITION_X = 607;
    static final int DEFAULT_CONTROLS_POSITION_Y = 324;

    /**
     * Colours are 24-bit RGB with no alpha byte, matching the 0..0xFFFFFF spec range and the &
     * 0xFFFFFF masking in the colour setters.
     */
    static final int DEFAULT_PANEL_COLOR = 0x20252E;
    static final int DEFAULT_SELECTED_PANEL_COLOR = 0x2C73D2;
    static final int DEFAULT_ACCENT_COLOR = 0xFFBD01;

    /**
     * Per-rarity colour defaults: normal and common share white, while rare, epic and legendary
     * each get their own value.
     */
    static final int DEFAULT_RARITY_NORMAL_COLOR = 0xFFFFFF;
    static final int DEFAULT_RARITY_COMMON_COLOR = 0xFFFFFF;
    static final int DEFAULT_RARITY_RARE_COLOR = 0x1FF6FF;
    static final int DEFAULT_RARITY_EPIC_COLOR = 0xE732FF;
    static final int DEFAULT_RARITY_LEGENDARY_COLOR = 0xFFA100;

    /**
     * Epic colour value that migrateNativeRarityDefaults looks for in the stored spec; finding it
     * together with the default legendary colour triggers the rewrite.
     */
    private static final int LEGACY_RARITY_EPIC_COLOR = 0xFFB52E;
    /**
     * When non-null, every getter and setter goes to this object and the spec entries are neither
     * read nor written. It is replaced only through useConfiguration.
     */
    private static Values configurationValues;

    /**
     * Assigned once, at the end of the static block, by builder.build(). Setters call SPEC.save()
     * after changing entries so the values are written out.
     */
    static final ModConfigSpec SPEC;

    /**
     * Each handle below is assigned exactly once in the static block, in builder order. Being
     * static final, all of them must be assigned there or the class will not compile.
     */
    static final ModConfigSpec.BooleanValue MOUSE_WHEEL_ENABLED;
    static final ModConfigSpec.BooleanValue SCROLL_REQUIRES_MODIFIER;
    static final ModConfigSpec.BooleanValue INVERT_SCROLL_DIRECTION;
    static final ModConfigSpec.BooleanValue CAPTURE_MOUSE_WHEEL;
    static final ModConfigSpec.BooleanValue SELECTION_SOUND_ENABLED;
    static final ModConfigSpec.IntValue SELECTION_SOUND_VOLUME_PERCENT;
    static final ModConfigSpec.BooleanValue SHOW_CONTROL_TUTORIAL;
    static final ModConfigSpec.IntValue CONTROL_TUTORIAL_SECONDS;
    static final ModConfigSpec.ConfigValue<String> CUSTOM_LOOT_TITLE;
    static final ModConfigSpec.IntValue MAX_VISIBLE_ITEMS_VALUE;
    static final ModConfigSpec.IntValue HUD_SCALE_PERCENT;
    static final ModConfigSpec.IntValue CONTROLS_SCALE_PERCENT;
    static final ModConfigSpec.BooleanValue FLAT_ITEM_LIST;
    static final ModConfigSpec.BooleanValue FLAT_CONTROLS;
    static final ModConfigSpec.BooleanValue SHOW_LOOT_WITHOUT_LOOKING_DOWN;
    static final ModConfigSpec.IntValue FIRST_PERSON_INTERACTION_RADIUS;
    static final ModConfigSpec.IntValue THIRD_PERSON_INTERACTION_RADIUS;
    static final ModConfigSpec.BooleanValue ENABLE_ITEM_PICKUP;
    static final ModConfigSpec.BooleanValue ENABLE_CROP_HARVESTING;
    static final ModConfigSpec.BooleanValue AUTO_REPLANT_CROPS;
    static final ModConfigSpec.BooleanValue USE_INVENTORY_SEEDS;
    static final ModConfigSpec.BooleanValue HYDRATE_EMPTY_FARMLAND;

    static final ModConfigSpec.IntValue PANEL_COLOR;
    static final ModConfigSpec.IntValue SELECTED_PANEL_COLOR;
    static final ModConfigSpec.IntValue ACCENT_COLOR;
    static final ModConfigSpec.IntValue RARITY_NORMAL_COLOR;
    static final ModConfigSpec.IntValue RARITY_COMMON_COLOR;
    static final ModConfigSpec.IntValue RARITY_RARE_COLOR;
    static final ModConfigSpec.IntValue RARITY_EPIC_COLOR;
    static final ModConfigSpec.IntValue RARITY_LEGENDARY_COLOR;
    static final ModConfigSpec.BooleanValue RARITY_BORDER_MODE;
    static final ModConfigSpec.BooleanValue USE_RARITY_TEXTURE_COLORS;
    static final ModConfigSpec.IntValue HUD_POSITION_X;
    static final ModConfigSpec.IntValue HUD_POSITION_Y;
    static final ModConfigSpec.IntValue CONTROLS_POSITION_X;
    static final ModConfigSpec.IntValue CONTROLS_POSITION_Y;

    /**
     * Set on the first migration attempt on the spec path, so the rarity getters check the stored
     * colours at most once per run.
     */
    private static boolean nativeRarityDefaultsMigrated;

    static {
        // Every key is defined inside the "lootSelection" section opened here; the matching pop()
        // comes right before build().
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("lootSelection");
        // The comment, translation and define calls chain on the same builder; comment and
        // translation attach to the next define only.
        MOUSE_WHEEL_ENABLED = builder
                .comment("Permite seleccionar filas de loot con la rueda del ratón.")
                .translation("pickloot.configuration.mouseWheelEnabled")
                .define("mouseWheelEnabled", true);
        SCROLL_REQUIRES_MODIFIER = builder
                .comment("Exige mantener la tecla 'Modificador del scroll' para usar la rueda en el HUD.")
                .translation("pickloot.configuration.scrollRequiresModifier")
                .define("scrollRequiresModifier", true);
        INVERT_SCROLL_DIRECTION = builder
                .comment("Invierte la dirección de selección de la rueda.")
                .translation("pickloot.configuration.invertScrollDirection")
                .define("invertScrollDirection", false);
        CAPTURE_MOUSE_WHEEL = builder
                .comment("Impide que la rueda cambie la hotbar cuando se usa para seleccionar loot.")
                .translation("pickloot.configuration.captureMouseWheel")
                .define("captureMouseWheel", true);
        SELECTION_SOUND_ENABLED = builder
                .comment("Reproduce un sonido de interfaz al cambiar el objeto de loot seleccionado.")
                .translation("pickloot.configuration.selectionSoundEnabled")
                .define("selectionSoundEnabled", true);
        // Stored as 0..100 and converted to a 0.0..1.0 float by selectionSoundVolume().
        SELECTION_SOUND_VOLUME_PERCENT = builder
                .comment("Volumen del sonido de selección. También respeta el volumen maestro del juego.")
                .translation("pickloot.configuration.selectionSoundVolumePercent")
                .defineInRange("selectionSoundVolumePercent", 70, 0, 100);
        SHOW_CONTROL_TUTORIAL = builder
                .comment("Muestra una ayuda temporal con los controles al comenzar una sesión de juego.")
                .translation("pickloot.configuration.showControlTutorial")
                .define("showControlTutorial", true);
        // Seconds of play time, 0..3600, defaulting to 300.
        CONTROL_TUTORIAL_SECONDS = builder
                .comment("Tiempo de juego, en segundos, durante el que se muestra la ayuda. 300 = 5 minutos.")
                .translation("pickloot.configuration.controlTutorialSeconds")
                .defineInRange("controlTutorialSeconds", 300, 0, 3600);
        // The validator accepts only String values of at most 80 characters. Blank or placeholder
        // text still passes here and is cleared later by normalizeCustomLootTitle.
        CUSTOM_LOOT_TITLE = builder
                .comment("Texto personalizado del encabezado. Vacío = mostrar PickLoot.")
                .translation("pickloot.configuration.customLootTitle")
                .define("customLootTitle", DEFAULT_CUSTOM_LOOT_TITLE,
                        value -> value instanceof String text && text.length() <= 80);
        MAX_VISIBLE_ITEMS_VALUE = builder
                .comment("Cantidad máxima de tarjetas de objetos visibles al mismo tiempo.")
                .translation("pickloot.configuration.maxVisibleItems")
                .defineInRange("maxVisibleItems", DEFAULT_MAX_VISIBLE_ITEMS,
                        MIN_VISIBLE_ITEMS, MAX_VISIBLE_ITEMS);
        // The default of 61 sits inside the 45..120 range, and setHudScalePercent clamps to the
        // same bounds.
        HUD_SCALE_PERCENT = builder
                .comment("Escala independiente del panel de objetos. 61 = tamaño predeterminado.")
                .translation("pickloot.configuration.hudScalePercent")
                .defineInRange("hudScalePercent", DEFAULT_HUD_SCALE_PERCENT,
                        MIN_HUD_SCALE_PERCENT, MAX_HUD_SCALE_PERCENT);
        // Uses the HUD scale bounds, so the controls panel and the item panel scale within the
        // same limits.
        CONTROLS_SCALE_PERCENT = builder
                .comment("Escala independiente del panel temporal de controles.")
                .translation("pickloot.configuration.controlsScalePercent")
                .defineInRange("controlsScalePercent", DEFAULT_CONTROLS_SCALE_PERCENT,
                        MIN_HUD_SCALE_PERCENT, MAX_HUD_SCALE_PERCENT);
        FLAT_ITEM_LIST = builder
                .comment("Muestra únicamente la lista de objetos sin inclinación ni profundidad 3D.")
                .translation("pickloot.configuration.flatItemList")
                .define("flatItemList", true);
        FLAT_CONTROLS = builder
                .comment("Muestra el recuadro de controles sin inclinación, independientemente de la lista de objetos.")
                .translation("pickloot.configuration.flatControls")
                .define("flatControls", false);
        SHOW_LOOT_WITHOUT_LOOKING_DOWN = builder
                .comment("Muestra las tarjetas cercanas en primera persona sin tener que mirar al suelo.")
                .translation("pickloot.configuration.showLootWithoutLookingDown")
                .define("showLootWithoutLookingDown", false);
        // Radii are whole blocks; defineInRange keeps the first-person value within 1..8.
        FIRST_PERSON_INTERACTION_RADIUS = builder
                .comment("Radio, en bloques, para detectar y recoger loot mientras se usa la primera persona.")
                .translation("pickloot.configuration.firstPersonInteractionRadius")
                .defineInRange("firstPersonInteractionRadius", DEFAULT_FIRST_PERSON_INTERACTION_RADIUS, 1, 8);
        THIRD_PERSON_INTERACTION_RADIUS = builder
                .comment("Radio, en bloques, para detectar y recoger loot mientras se usa la tercera persona.")
                .translation("pickloot.configuration.thirdPersonInteractionRadius")
                .defineInRange("thirdPersonInteractionRadius", DEFAULT_THIRD_PERSON_INTERACTION_RADIUS, 1, 8);
        // The spec comment says that turning this off hands item pickup back to the vanilla touch
        // behaviour.
        ENABLE_ITEM_PICKUP = builder
                .comment("Muestra objetos del suelo en PickLoot. Al desactivarlo vuelve la recogida vanilla por contacto.")
                .translation("pickloot.configuration.enableItemPickup")
                .define("enableItemPickup", true);
        ENABLE_CROP_HARVESTING = builder
                .comment("Muestra cultivos maduros en PickLoot y permite cosecharlos con los controles de recogida.")
                .translation("pickloot.configuration.enableCropHarvesting")
                .define("enableCropHarvesting", true);
        AUTO_REPLANT_CROPS = builder
                .comment("Vuelve a plantar automáticamente los cultivos cosechados mediante PickLoot.")
                .translation("pickloot.configuration.autoReplantCrops")
                .define("autoReplantCrops", true);
        // Per the spec comment, this only matters when the harvest drops no seed, and harvesting
        // still happens when no seed is found.
        USE_INVENTORY_SEEDS = builder
                .comment("Si la cosecha no suelta semilla, usa una del inventario para replantar. Sin semillas se cosecha igualmente.")
                .translation("pickloot.configuration.useInventorySeeds")
                .define("useInventorySeeds", true);
        HYDRATE_EMPTY_FARMLAND = builder
                .comment("Cuando no se replanta, deja la tierra de cultivo completamente hidratada.")
                .translation("pickloot.configuration.hydrateEmptyFarmland")
                .define("hydrateEmptyFarmland", true);
        // Colour entries are plain integers bounded by 0..0xFFFFFF, so a stored value can never
        // carry an alpha byte.
        PANEL_COLOR = builder
                .comment("Color RGB de las tarjetas normales.")
                .translation("pickloot.configuration.panelColor")
                .defineInRange("panelColor", DEFAULT_PANEL_COLOR, 0, 0xFFFFFF);
        SELECTED_PANEL_COLOR = builder
                .comment("Color RGB de la tarjeta seleccionada.")
                .translation("pickloot.configuration.selectedPanelColor")
                .defineInRange("selectedPanelColor", DEFAULT_SELECTED_PANEL_COLOR, 0, 0xFFFFFF);
        ACCENT_COLOR = builder
                .comment("Color RGB del indicador de selección.")
                .translation("pickloot.configuration.accentColor")
                .defineInRange("accentColor", DEFAULT_ACCENT_COLOR, 0, 0xFFFFFF);
        // When true, showRarityDiamond() returns false, so the border colouring and the diamond
        // marker are mutually exclusive.
        RARITY_BORDER_MODE = builder
                .comment("Colorea el borde completo de la tarjeta según la rareza y oculta el diamante.")
                .translation("pickloot.configuration.rarityBorderMode")
                .define("rarityBorderMode", false);
        USE_RARITY_TEXTURE_COLORS = builder
                .comment("Usa los colores originales de los sprites del resource pack en lugar de teñirlos con la configuración.")
                .translation("pickloot.configuration.useRarityTextureColors")
                .define("useRarityTextureColors", false);
        // The order of the rarity colour definitions does not matter to readers, because each
        // getter reads its own handle directly.
        RARITY_NORMAL_COLOR = builder
                .comment("Color RGB del diamante para objetos de rareza normal.")
                .translation("pickloot.configuration.rarityNormalColor")
                .defineInRange("rarityNormalColor", DEFAULT_RARITY_NORMAL_COLOR, 0, 0xFFFFFF);
        RARITY_COMMON_COLOR = builder
                .comment("Color RGB del diamante para objetos de rareza común.")
                .translation("pickloot.configuration.rarityCommonColor")
                .defineInRange("rarityCommonColor", DEFAULT_RARITY_COMMON_COLOR, 0, 0xFFFFFF);
        RARITY_RARE_COLOR = builder
                .comment("Color RGB del diamante para objetos raros.")
                .translation("pickloot.configuration.rarityRareColor")
                .defineInRange("rarityRareColor", DEFAULT_RARITY_RARE_COLOR, 0, 0xFFFFFF);
        RARITY_EPIC_COLOR = builder
                .comment("Color RGB del diamante para objetos épicos.")
                .translation("pickloot.configuration.rarityEpicColor")
                .defineInRange("rarityEpicColor", DEFAULT_RARITY_EPIC_COLOR, 0, 0xFFFFFF);
        RARITY_LEGENDARY_COLOR = builder
                .comment("Color RGB del diamante legendario, reservado para objetos encantados.")
                .translation("pickloot.configuration.rarityLegendaryColor")
                .defineInRange("rarityLegendaryColor", DEFAULT_RARITY_LEGENDARY_COLOR, 0, 0xFFFFFF);
        // Horizontal axis: 0 is left and 1000 is right. The vertical entry that follows uses 0 for
        // top and 1000 for bottom.
        HUD_POSITION_X = builder
                .comment("Posición horizontal normalizada del HUD de loot. 0 = izquierda, 1000 = derecha.")
                .translation("pickloot.configuration.hudPositionX")
                .defineInRange("hudPositionX", DEFAULT_HUD_POSITION_X, 0, 1000);
        HUD_POSITION_Y = builder
                .comment("Posición vertical normalizada del HUD de loot. 0 = arriba, 1000 = abajo.")
                .translation("pickloot.configuration.hudPositionY")
                .defineInRange("hudPositionY", DEFAULT_HUD_POSITION_Y, 0, 1000);
        // Controls panel position uses the same 0..1000 normalized scale as the HUD.
        CONTROLS_POSITION_X = builder
                .comment("Posición horizontal normalizada del panel de controles.")
                .translation("pickloot.configuration.controlsPositionX")
                .defineInRange("controlsPositionX", DEFAULT_CONTROLS_POSITION_X, 0, 1000);
        CONTROLS_POSITION_Y = builder
                .comment("Posición vertical normalizada del panel de controles.")
                .translation("pickloot.configuration.controlsPositionY")
                .defineInRange("controlsPositionY", DEFAULT_CONTROLS_POSITION_Y, 0, 1000);
        // Closes the "lootSelection" section opened by push; build() must come after every define.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Only static members are used, so instances are never created.
     */
    private ClientConfig() {
    }

    /**
     * Switches every getter and setter to the given source at once. Passing null sends all reads
     * and writes back to the spec entries. The rarity migration is skipped while a source is set.
     */
    static void useConfiguration(Values values) {
        configurationValues = values;
    }

    /**
     * Each getter follows the same pattern: use configurationValues when it is set, otherwise the
     * spec entry. The check runs on every call, so a later useConfiguration takes effect
     * immediately.
     */
    static boolean mouseWheelEnabled() {
        return configurationValues != null
                ? configurationValues.mouseWheelEnabled()
                : MOUSE_WHEEL_ENABLED.get();
    }

    static boolean scrollRequiresModifier() {
        return configurationValues != null
                ? configurationValues.scrollRequiresModifier()
                : SCROLL_REQUIRES_MODIFIER.get();
    }

    static boolean invertScrollDirection() {
        return configurationValues != null
                ? configurationValues.invertScrollDirection()
                : INVERT_SCROLL_DIRECTION.get();
    }

    static boolean captureMouseWheel() {
        return configurationValues != null
                ? configurationValues.captureMouseWheel()
                : CAPTURE_MOUSE_WHEEL.get();
    }

    static boolean selectionSoundEnabled() {
        return configurationValues != null
                ? configurationValues.selectionSoundEnabled()
                : SELECTION_SOUND_ENABLED.get();
    }

    /**
     * Converts the stored percentage into a float multiplier. For example, 70 becomes 0.7F and 0
     * becomes 0.0F. The Values path is not range-checked here, so its value is divided as
     * returned.
     */
    static float selectionSoundVolume() {
        int percent = configurationValues != null
                ? configurationValues.selectionSoundVolumePercent()
                : SELECTION_SOUND_VOLUME_PERCENT.get();
        return percent / 100.0F;
    }

    static boolean showControlTutorial() {
        return configurationValues != null
                ? configurationValues.showControlTutorial()
                : SHOW_CONTROL_TUTORIAL.get();
    }

    static int controlTutorialSeconds() {
        return configurationValues != null
                ? configurationValues.controlTutorialSeconds()
                : CONTROL_TUTORIAL_SECONDS.get();
    }

    /**
     * Normalization applies to both sources, so the Values path gets the same blank and
     * placeholder handling as the spec path.
     */
    static String customLootTitle() {
        String value = configurationValues != null
                ? configurationValues.customLootTitle()
                : CUSTOM_LOOT_TITLE.get();
        return normalizeCustomLootTitle(value);
    }

    /**
     * Trims the text and returns "" for null, blank or placeholder input. For example, "  Botín  "
     * returns "Botín"; "NULL", "{}", "[]", "\"\"" and "''" each return "". Any other text comes
     * back trimmed but otherwise unchanged.
     */
    static String normalizeCustomLootTitle(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        // The comparison is exact after trimming. Only "null" is case-insensitive, so " {} " is
        // cleared but "{ }" is kept as a title.
        if (trimmed.isEmpty()
                || trimmed.equals("{}")
                || trimmed.equals("[]")
                || trimmed.equals("\"\"")
                || trimmed.equals("''")
                || trimmed.equalsIgnoreCase("null")) {
            return "";
        }
        return trimmed;
    }

    static int maxVisibleItems() {
        return configurationValues != null
                ? configurationValues.maxVisibleItems()
                : MAX_VISIBLE_ITEMS_VALUE.get();
    }

    /**
     * Example: a stored value of 61 gives 0.61F, and 120 gives 1.2F.
     */
    static float hudScale() {
        return hudScalePercent() / 100.0F;
    }

    static int hudScalePercent() {
        return configurationValues != null
                ? configurationValues.hudScalePercent()
                : HUD_SCALE_PERCENT.get();
    }

    static float controlsScale() {
        return controlsScalePercent() / 100.0F;
    }

    static int controlsScalePercent() {
        return configurationValues != null
                ? configurationValues.controlsScalePercent()
                : CONTROLS_SCALE_PERCENT.get();
    }

    static boolean flatItemList() {
        return configurationValues != null
                ? configurationValues.flatItemList()
                : FLAT_ITEM_LIST.get();
    }

    static boolean flatControls() {
        return configurationValues != null
                ? configurationValues.flatControls()
                : FLAT_CONTROLS.get();
    }

    static boolean showLootWithoutLookingDown() {
        return configurationValues != null
                ? configurationValues.showLootWithoutLookingDown()
                : SHOW_LOOT_WITHOUT_LOOKING_DOWN.get();
    }

    /**
     * Third person always passes, as does the option to show loot without looking down. Otherwise
     * the pitch must be at least 20 degrees. In first person with the option off, a pitch of 15
     * gives false and exactly 20 gives true.
     */
    static boolean canShowLootAtAngle(boolean thirdPerson, float pitchDegrees) {
        return thirdPerson || showLootWithoutLookingDown() || pitchDegrees >= 20.0F;
    }

    /**
     * The radius depends on the camera mode; callers choose between this getter and
     * thirdPersonInteractionRadius.
     */
    static int firstPersonInteractionRadius() {
        return configurationValues != null
                ? configurationValues.firstPersonInteractionRadius()
                : FIRST_PERSON_INTERACTION_RADIUS.get();
    }

    static int thirdPersonInteractionRadius() {
        return configurationValues != null
                ? configurationValues.thirdPersonInteractionRadius()
                : THIRD_PERSON_INTERACTION_RADIUS.get();
    }

    static boolean enableCropHarvesting() {
        return configurationValues != null
                ? configurationValues.enableCropHarvesting()
                : ENABLE_CROP_HARVESTING.get();
    }

    static boolean enableItemPickup() {
        return configurationValues != null
                ? configurationValues.enableItemPickup()
                : ENABLE_ITEM_PICKUP.get();
    }

    static boolean autoReplantCrops() {
        return configurationValues != null
                ? configurationValues.autoReplantCrops()
                : AUTO_REPLANT_CROPS.get();
    }

    static boolean useInventorySeeds() {
        return configurationValues != null
                ? configurationValues.useInventorySeeds()
                : USE_INVENTORY_SEEDS.get();
    }

    static boolean hydrateEmptyFarmland() {
        return configurationValues != null
                ? configurationValues.hydrateEmptyFarmland()
                : HYDRATE_EMPTY_FARMLAND.get();
    }

    /**
     * Returns the 24-bit RGB value from whichever source is active. Spec values are always within
     * 0..0xFFFFFF.
     */
    static int panelColor() {
        return configurationValues != null ? configurationValues.panelColor() : PANEL_COLOR.get();
    }

    static int selectedPanelColor() {
        return configurationValues != null
                ? configurationValues.selectedPanelColor()
                : SELECTED_PANEL_COLOR.get();
    }

    static int accentColor() {
        return configurationValues != null ? configurationValues.accentColor() : ACCENT_COLOR.get();
    }

    static boolean rarityBorderMode() {
        return configurationValues != null
                ? configurationValues.rarityBorderMode()
                : RARITY_BORDER_MODE.get();
    }

    /**
     * Derived from rarityBorderMode and never stored separately, so it cannot disagree with the
     * border setting.
     */
    static boolean showRarityDiamond() {
        return !rarityBorderMode();
    }

    static boolean useRarityTextureColors() {
        return configurationValues != null
                ? configurationValues.useRarityTextureColors()
                : USE_RARITY_TEXTURE_COLORS.get();
    }

    static int rarityNormalColor() {
        return configurationValues != null
                ? configurationValues.rarityNormalColor()
                : RARITY_NORMAL_COLOR.get();
    }

    static int rarityCommonColor() {
        return configurationValues != null
                ? configurationValues.rarityCommonColor()
                : RARITY_COMMON_COLOR.get();
    }

    /**
     * The migration runs before the read, so the first call on the spec path already returns any
     * rewritten colour.
     */
    static int rarityRareColor() {
        migrateNativeRarityDefaults();
        return configurationValues != null
                ? configurationValues.rarityRareColor()
                : RARITY_RARE_COLOR.get();
    }

    /**
     * Same ordering as rarityRareColor: a migrated epic colour is visible on this very call.
     */
    static int rarityEpicColor() {
        migrateNativeRarityDefaults();
        return configurationValues != null
                ? configurationValues.rarityEpicColor()
                : RARITY_EPIC_COLOR.get();
    }

    /**
     * The migration compares the legendary colour but never changes it. It is called here only so
     * that whichever rarity getter runs first triggers the check.
     */
    static int rarityLegendaryColor() {
        migrateNativeRarityDefaults();
        return configurationValues != null
                ? configurationValues.rarityLegendaryColor()
                : RARITY_LEGENDARY_COLOR.get();
    }

    static int hudPositionX() {
        return configurationValues != null
                ? configurationValues.hudPositionX()
                : HUD_POSITION_X.get();
    }

    static int hudPositionY() {
        return configurationValues != null
                ? configurationValues.hudPositionY()
                : HUD_POSITION_Y.get();
    }

    static int controlsPositionX() {
        return configurationValues != null
                ? configurationValues.controlsPositionX()
                : CONTROLS_POSITION_X.get();
    }

    static int controlsPositionY() {
        return configurationValues != null
                ? configurationValues.controlsPositionY()
                : CONTROLS_POSITION_Y.get();
    }

    /**
     * Each coordinate is clamped to 0..1000 before it is stored, so -5 becomes 0 and 1200 becomes
     * 1000. On the spec path all four entries are set before a single save.
     */
    static void setLayoutPositions(int hudX, int hudY, int controlsX, int controlsY) {
        hudX = clampPosition(hudX);
        hudY = clampPosition(hudY);
        controlsX = clampPosition(controlsX);
        controlsY = clampPosition(controlsY);
        if (configurationValues != null) {
            configurationValues.setLayoutPositions(hudX, hudY, controlsX, controlsY);
        } else {
            HUD_POSITION_X.set(hudX);
            HUD_POSITION_Y.set(hudY);
            CONTROLS_POSITION_X.set(controlsX);
            CONTROLS_POSITION_Y.set(controlsY);
            SPEC.save();
        }
    }

    /**
     * Clamps to 45..120, so 30 becomes 45 and 200 becomes 120. The Values path gets the clamped
     * value and performs no save of its own here.
     */
    static void setHudScalePercent(int percent) {
        percent = Math.max(MIN_HUD_SCALE_PERCENT, Math.min(MAX_HUD_SCALE_PERCENT, percent));
        if (configurationValues != null) {
            configurationValues.setHudScalePercent(percent);
        } else {
            HUD_SCALE_PERCENT.set(percent);
            SPEC.save();
        }
    }

    /**
     * Same clamping and routing as setHudScalePercent, but applied to the controls panel scale.
     */
    static void setControlsScalePercent(int percent) {
        percent = Math.max(MIN_HUD_SCALE_PERCENT, Math.min(MAX_HUD_SCALE_PERCENT, percent));
        if (configurationValues != null) {
            configurationValues.setControlsScalePercent(percent);
        } else {
            CONTROLS_SCALE_PERCENT.set(percent);
            SPEC.save();
        }
    }

    /**
     * Masking keeps the low 24 bits, so 0xFF123456 is stored as 0x123456 and a negative int also
     * ends up inside the spec range.
     */
    static void setColors(int panel, int selectedPanel, int accent) {
        panel &= 0xFFFFFF;
        selectedPanel &= 0xFFFFFF;
        accent &= 0xFFFFFF;
        if (configurationValues != null) {
            configurationValues.setColors(panel, selectedPanel, accent);
        } else {
            PANEL_COLOR.set(panel);
            SELECTED_PANEL_COLOR.set(selectedPanel);
            ACCENT_COLOR.set(accent);
            SPEC.save();
        }
    }

    /**
     * Every rarity colour is masked the same way, so the range checks on the five spec entries are
     * always met.
     */
    static void setRarityColors(
            int normal, int common, int rare, int epic, int legendary) {
        normal &= 0xFFFFFF;
        common &= 0xFFFFFF;
        rare &= 0xFFFFFF;
        epic &= 0xFFFFFF;
        legendary &= 0xFFFFFF;
        if (configurationValues != null) {
            configurationValues.setRarityColors(
                    normal, common, rare, epic, legendary);
        } else {
            RARITY_NORMAL_COLOR.set(normal);
            RARITY_COMMON_COLOR.set(common);
            RARITY_RARE_COLOR.set(rare);
            RARITY_EPIC_COLOR.set(epic);
            RARITY_LEGENDARY_COLOR.set(legendary);
            SPEC.save();
        }
    }

    /** Sustituye una sola vez los colores de rareza antiguos guardados por los predeterminados actuales. */
    private static void migrateNativeRarityDefaults() {
        // Only the spec path is migrated. The flag is set before the colour check, so the check
        // does not repeat even when nothing matches.
        if (configurationValues != null || nativeRarityDefaultsMigrated) {
            return;
        }
        nativeRarityDefaultsMigrated = true;
        // Rewrites only when the stored epic colour matches the legacy value and the legendary
        // colour matches the current default. If the user has changed the legendary colour,
        // nothing is touched.
        if (RARITY_EPIC_COLOR.get() == LEGACY_RARITY_EPIC_COLOR
                && RARITY_LEGENDARY_COLOR.get() == DEFAULT_RARITY_LEGENDARY_COLOR) {
            // The rare colour is reset only when it equals this exact stored value; any other rare
            // colour is left alone. The epic colour is reset regardless within this branch.
            // Example: epic 0xFFB52E, legendary 0xFFA100 and rare 0xA855F7 become rare 0x1FF6FF
            // and epic 0xE732FF, followed by one save.
            if (RARITY_RARE_COLOR.get() == 0xA855F7) {
                RARITY_RARE_COLOR.set(DEFAULT_RARITY_RARE_COLOR);
            }
            RARITY_EPIC_COLOR.set(DEFAULT_RARITY_EPIC_COLOR);
            SPEC.save();
        }
    }

    /**
     * Bounds a coordinate to the 0..1000 range used by all four position entries.
     */
    private static int clampPosition(int value) {
        return Math.max(0, Math.min(1000, value));
    }

    /**
     * Alternative settings source installed through useConfiguration. ClientConfig does not clamp
     * its getter results; only the title is normalized. Its setters receive arguments that have
     * already been clamped or masked.
     */
    interface Values {
        boolean mouseWheelEnabled();
        boolean scrollRequiresModifier();
        boolean invertScrollDirection();
        boolean captureMouseWheel();
        boolean selectionSoundEnabled();
        int selectionSoundVolumePercent();
        boolean showControlTutorial();
        int controlTutorialSeconds();
        String customLootTitle();
        int maxVisibleItems();
        int hudScalePercent();
        int controlsScalePercent();
        boolean flatItemList();
        boolean flatControls();
        boolean showLootWithoutLookingDown();
        int firstPersonInteractionRadius();
        int thirdPersonInteractionRadius();
        boolean enableItemPickup();
        boolean enableCropHarvesting();
        boolean autoReplantCrops();
        boolean useInventorySeeds();
        boolean hydrateEmptyFarmland();
        int panelColor();
        int selectedPanelColor();
        int accentColor();
        boolean rarityBorderMode();
        boolean useRarityTextureColors();
        int rarityNormalColor();
        int rarityCommonColor();
        int rarityRareColor();
        int rarityEpicColor();
        int rarityLegendaryColor();
        int hudPositionX();
        int hudPositionY();
        int controlsPositionX();
        int controlsPositionY();
        /**
         * Called only by the matching ClientConfig setters, after clamping to 45..120.
         */
        void setHudScalePercent(int percent);
        void setControlsScalePercent(int percent);
        /**
         * Receives four coordinates already clamped to 0..1000, in the order HUD x, HUD y,
         * controls x, controls y.
         */
        void setLayoutPositions(int hudX,int hudY,int controlsX,int controlsY);
        /**
         * Receives colours already masked to 24-bit RGB.
         */
        void setColors(int panel, int selectedPanel, int accent);
        void setRarityColors(
                int normal, int common, int rare, int epic, int legendary);
    }
}
