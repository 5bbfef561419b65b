/*
 * Drives the configuration screens through a Host the way a player would: it opens the hub, clicks
 * widgets found by their label, types into edit boxes, drags and presses keys. Each test then
 * checks the open screen, the drawn frame, the ClientConfig values and the files on disk. Each
 * test starts from TestGame.fresh(). Several tests register ClientConfig.SPEC again, which reads
 * the TOML file back and so proves a value reached disk rather than only memory. HUD checks go
 * through settled() so that the wall-clock fade-in does not change the drawn boxes or colours.
 */
package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.mojang.blaze3d.platform.InputConstants;
import com.normenia.pickloot.harvest.CustomCropRegistry;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.config.ModConfig;

import standin.Host;

class ConfigScreensTest {
    @Test
    void hubOpensEachEditorOverItselfAndDoneReturnsToTheParent() {
        Host host = TestGame.fresh();
        Screen modMenu = new Screen(Component.literal("Mods")) { };
        host.client.gui.setScreen(modMenu);
        // The mod menu is passed as the parent, so the final Done must land back on that exact
        // instance.
        Screen hub = host.openModConfig(modMenu);
        assertTrue(host.frame().texts().contains("PickLoot Configuration"));
        // Insertion order makes the editors open in a fixed order, and each label doubles as the
        // assertion message that names a failing editor.
        Map<String, Class<?>> editors = new LinkedHashMap<>();
        editors.put("Settings", BasicConfigScreen.class);
        editors.put("HUD Layout", HudLayoutScreen.class);
        editors.put("HUD Colors", HudColorScreen.class);
        editors.put("Custom Rarities", CustomRarityScreen.class);
        editors.put("Custom Crops", CustomCropScreen.class);
        editors.forEach((label, type) -> {
            press(host, label);
            assertInstanceOf(type, host.client.gui.screen(), label);
            // Escape closes the editor and must return to the same hub object, not a new one,
            // which assertSame checks.
            host.pressKey(InputConstants.KEY_ESCAPE);
            assertSame(hub, host.client.gui.screen(), label);
        });
        press(host, "Done");
        assertSame(modMenu, host.client.gui.screen());
    }

    @Test
    void toggleIsWrittenToTheTomlFileAtOnceAndSurvivesARestart() throws Exception {
        Host host = TestGame.fresh();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pickloot-client.toml");
        // The default true must already be in the file before any screen opens.
        assertTrue(Files.readString(file).contains("mouseWheelEnabled = true"));
        host.openModConfig(null);
        press(host, "Settings");
        // The first setting's button shows its current value, so pressing the button labelled
        // "true" flips it.
        press(host, "true");
        // The file is read while the settings screen is still open, so the toggle is written at
        // once and not on close.
        assertTrue(Files.readString(file).contains("mouseWheelEnabled = false"));
        // Registering the spec again reloads it from the file, which stands for a restart.
        ConfigRegistry.INSTANCE.register("pickloot", ModConfig.Type.CLIENT, ClientConfig.SPEC);
        assertFalse(ClientConfig.mouseWheelEnabled());
        host.client.gui.setScreen(new BasicConfigScreen(null));
        assertEquals("false", host.client.gui.screen().widgets().getFirst().getMessage().getString());
    }

    @Test
    void settingsScreenPagesThroughEverySettingAndSavesAValidPage() {
        Host host = TestGame.fresh();
        host.openModConfig(null);
        press(host, "Settings");
        // The pager starts on the first page, so "<" is inactive.
        assertFalse(widget(host, "<").active);
        int rows = labels(host).size();
        press(host, ">");
        rows += labels(host).size();
        // The first box of page two is the selection sound volume; it is only checked after later
        // pages were reached, so paging forward saves a valid page.
        boxes(host).getFirst().setValue("35");
        // Pages until ">" goes inactive and adds each page's label count.
        while (widget(host, ">").active) {
            press(host, ">");
            rows += labels(host).size();
        }
        UnmodifiableConfig section = (UnmodifiableConfig) ClientConfig.SPEC.getValues().get("lootSelection");
        // The total matches the number of entries in the lootSelection section, so each setting
        // appears on exactly one page, none missed or repeated.
        assertEquals(section.size(), rows);
        assertEquals(35, ClientConfig.SELECTION_SOUND_VOLUME_PERCENT.get());
        press(host, "Done");
        assertInstanceOf(LootConfigHubScreen.class, host.client.gui.screen());
    }

    @Test
    void invalidFieldTurnsRedAndBlocksPagingAndClosingUntilThePagePasses() {
        Host host = TestGame.fresh();
        host.client.gui.setScreen(new BasicConfigScreen(null));
        press(host, ">");
        List<Drawn> page = labels(host);
        EditBox volume = boxes(host).get(0);
        EditBox maxItems = boxes(host).get(3);
        // Each value is either out of range (150, -1), not a number ("abc") or empty; in every
        // case the page stays put and Done leaves the screen open.
        for (String bad : List.of("150", "-1", "abc", "")) {
            volume.setValue(bad);
            press(host, ">");
            assertEquals(page, labels(host), bad);
            press(host, "Done");
            assertInstanceOf(BasicConfigScreen.class, host.client.gui.screen(), bad);
        }
        // A valid volume beside an invalid 11 in the fourth box still blocks Done, and the volume
        // keeps its old 70, so nothing on the page is saved alone.
        volume.setValue("80");
        maxItems.setValue("11");
        press(host, "Done");
        assertInstanceOf(BasicConfigScreen.class, host.client.gui.screen());
        assertEquals(70, ClientConfig.SELECTION_SOUND_VOLUME_PERCENT.get());
        // The rejected box text is drawn in 0xFFFF5555 and stays visible, as does the valid "80".
        Drawn red = host.frame().drawn().stream().filter(d -> "11".equals(d.text())).findFirst().orElseThrow();
        assertEquals(0xFFFF5555, red.color());
        assertTrue(red.visible());
        assertTrue(text(host.frame(), "80").visible());
        // With every box valid, Done closes to the null parent and saves both fields.
        maxItems.setValue("4");
        press(host, "Done");
        assertNull(host.client.gui.screen());
        assertEquals(80, ClientConfig.SELECTION_SOUND_VOLUME_PERCENT.get());
        assertEquals(4, ClientConfig.maxVisibleItems());
    }

    @Test
    void draggedPanelAndScaleAreSavedAndTheHudDrawsThere() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.9, 64, 0.5);
        host.tick(2);
        // Baseline place and width of the HUD title at the default layout.
        assertBox(settled(host), "PickLoot", 261, 101, 30);
        host.openModConfig(null);
        press(host, "HUD Layout");
        Drawn label = text(host.frame(), "Loot panel");
        // The drag grabs the label one pixel inside and moves it by -150, -40.
        drag(host, label.x() + 1, label.y() + 1, label.x() - 149, label.y() - 39);
        ConfigRegistry.INSTANCE.register("pickloot", ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Reloaded from the file, so the drag was stored when the mouse was released.
        assertEquals(227, ClientConfig.hudPositionX());
        assertEquals(364, ClientConfig.hudPositionY());
        AbstractWidget slider = widget(host, "Loot Panel Scale: 61%");
        // From the clamp test the slider runs from 45% at its left edge to 120% at its right, a
        // span of 75; a click 55/75 of the width in gives 45 + 55 = 100%.
        host.click(slider.getX() + slider.getWidth() * 55 / 75.0 + 0.5, slider.getY() + 10, 0);
        assertEquals("Loot Panel Scale: 100%", slider.getMessage().getString());
        press(host, "Done");
        // The first Done leaves the layout editor for the hub, the second leaves the hub with no
        // parent.
        press(host, "Done");
        assertBox(settled(host), "PickLoot", 121, 44, 48);
        assertEquals(100, ClientConfig.HUD_SCALE_PERCENT.get());
    }

    @Test
    void layoutEditorClampsDragsAndScalesAndResetsPositionsAndTutorial() {
        Host host = TestGame.fresh();
        // Two seconds is 40 ticks, so after the 50 ticks below the tutorial is finished and its
        // hint is gone.
        ClientConfig.CONTROL_TUTORIAL_SECONDS.set(2);
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.9, 64, 0.5);
        host.tick(50);
        assertFalse(TestGame.hudTexts(host).contains("G: pick up selected"));
        host.client.gui.setScreen(new HudLayoutScreen(null));
        Drawn loot = text(host.frame(), "Loot panel");
        Drawn controls = text(host.frame(), "Controls panel");
        // Dragging far off either corner clamps the stored positions to the range 0 to 1000.
        drag(host, loot.x() + 1, loot.y() + 1, -500, -500);
        drag(host, controls.x() + 1, controls.y() + 13, 2000, 2000);
        assertEquals(List.of(0, 0, 1000, 1000), List.of(ClientConfig.hudPositionX(),
                ClientConfig.hudPositionY(), ClientConfig.controlsPositionX(), ClientConfig.controlsPositionY()));
        AbstractWidget lootScale = widget(host, "Loot Panel Scale: 61%");
        AbstractWidget controlsScale = widget(host, "Controls Panel Scale: 57%");
        // A click on the left end sets the minimum scale, 45%; a click one pixel inside the right
        // end sets the maximum, 120%.
        host.click(lootScale.getX(), lootScale.getY() + 10, 0);
        host.click(controlsScale.getX() + controlsScale.getWidth() - 1, controlsScale.getY() + 10, 0);
        assertEquals(45, ClientConfig.hudScalePercent());
        assertEquals(120, ClientConfig.controlsScalePercent());
        press(host, "Reset Positions");
        assertTrue(host.frame().texts().contains("Panel positions reset"));
        // The positions go back to their defaults, not to where the drags started.
        assertEquals(List.of(578, 531, 607, 324), List.of(ClientConfig.hudPositionX(),
                ClientConfig.hudPositionY(), ClientConfig.controlsPositionX(), ClientConfig.controlsPositionY()));
        press(host, "Reset Tutorial");
        assertTrue(host.frame().texts().contains("Control tutorial reset"));
        press(host, "Done");
        // After the editor closes, one tick brings back the hint whose completion was reset.
        host.tick();
        assertTrue(TestGame.hudTexts(host).contains("G: pick up selected"));
    }

    @Test
    void colourPickedInTheEditorIsSavedOnCloseAndUsedByTheHud() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.9, 64, 0.5);
        host.tick(2);
        // The HUD fill uses the default accent colour before any edit.
        assertTrue(fills(settled(host), 0xFFFFBD01));
        host.openModConfig(null);
        press(host, "HUD Colors");
        press(host, "Accent Color");
        box(host, "HEX").setValue("#00FF00");
        // A hex typed in the picker is only pending; the config keeps the old accent until Done.
        assertEquals(0xFFBD01, ClientConfig.accentColor());
        press(host, "Done");
        assertEquals(0x00FF00, ClientConfig.accentColor());
        press(host, "Done");
        GuiGraphicsExtractor frame = settled(host);
        // Both checks are needed: the new colour is drawn, and no fill still uses the old one.
        assertTrue(fills(frame, 0xFF00FF00));
        assertFalse(fills(frame, 0xFFFFBD01));
    }

    @Test
    void colourEditorParsesBoxesAndUsesPickerHuePresetsAndReset() {
        Host host = TestGame.fresh();
        host.client.gui.setScreen(new HudColorScreen(null));
        EditBox hex = box(host, "HEX");
        EditBox red = box(host, "R");
        hex.setValue("12AB34");
        // "12AB34" splits into hex pairs 12, AB and 34, which are 18, 171 and 52 in decimal.
        assertEquals(List.of("18", "171", "52"), List.of(red.getValue(), box(host, "G").getValue(), box(host, "B").getValue()));
        // Too short, not hex, or too long: each is ignored and the colour stays as it was.
        for (String ignored : List.of("#12AB3", "#GGGGGG", "1234567")) {
            hex.setValue(ignored);
        }
        // Out of the 0 to 255 range, empty or not a number: ignored as well, so "#12AB34" is still
        // drawn.
        for (String ignored : List.of("256", "", "x")) {
            red.setValue(ignored);
        }
        assertTrue(host.frame().texts().contains("#12AB34"));
        red.setValue("255");
        assertEquals("#FFAB34", hex.getValue());
        Drawn picker = host.frame().drawn().stream().filter(d -> d.kind() == Kind.GRADIENT).findFirst().orElseThrow();
        // The hue strip starts nine pixels to the right of the square gradient, which is as wide
        // as it is tall.
        int hueX = picker.x() + picker.height() + 9;
        host.click(hueX + 5, picker.y(), 0);
        // Clicking the top of the hue strip and dragging the picker far up and right clamps to
        // full saturation and brightness, giving pure red.
        drag(host, picker.x() + 5, picker.y() + 5, picker.x() + 1000, picker.y() - 1000);
        assertEquals("#FF0000", hex.getValue());
        // The top-left corner of the picker is white.
        host.click(picker.x(), picker.y(), 0);
        assertEquals("#FFFFFF", hex.getValue());
        Drawn preset = host.frame().drawn().stream()
                .filter(d -> d.color() == 0xFFEF476F && d.width() == 22).findFirst().orElseThrow();
        host.click(preset.x() + 11, preset.y() + 11, 0);
        assertEquals("#EF476F", hex.getValue());
        // The button of the colour being edited is disabled.
        press(host, "Legendary Color");
        assertFalse(widget(host, "Legendary Color").active);
        box(host, "HEX").setValue("#123456");
        // Reset puts back only the selected colour's default, dropping the typed #123456.
        press(host, "Reset");
        assertEquals("#FFA100", box(host, "HEX").getValue());
        box(host, "HEX").setValue("#654321");
        // Escape saves every edited colour: the panel colour picked before switching targets and
        // the legendary colour typed after the reset.
        host.pressKey(InputConstants.KEY_ESCAPE);
        assertEquals(0xEF476F, ClientConfig.panelColor());
        assertEquals(0x654321, ClientConfig.rarityLegendaryColor());
    }

    @Test
    void cropScreenOpensTheFileAndFolderAndReportsReloads() throws Exception {
        Host host = TestGame.fresh();
        Path file = CustomCropRegistry.filePath();
        String original = Files.readString(file);
        host.openModConfig(null);
        press(host, "Custom Crops");
        press(host, "Open File");
        // The platform records each file it was asked to open, and the last entry is checked.
        assertEquals(file.toFile(), Util.getPlatform().opened().getLast());
        press(host, "Open Folder");
        assertEquals(file.getParent().toFile(), Util.getPlatform().opened().getLast());
        press(host, "Reload");
        assertTrue(host.frame().texts().contains("Custom crops reloaded"));
        // The broken file is always written back and reloaded, so later tests see the original
        // crops.
        try {
            Files.writeString(file, "{ not json");
            press(host, "Reload");
            assertTrue(host.frame().texts().contains("Could not reload the crop file, see the log"));
        } finally {
            Files.writeString(file, original);
            CustomCropRegistry.reloadNow();
        }
    }

    /**
     * Returns the first widget on the current screen whose message equals the label; if none
     * matches it fails with the label as the message.
     */
    private static AbstractWidget widget(Host host, String label) {
        return host.client.gui.screen().widgets().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    /**
     * Left-clicks the centre of the widget so that hit tests at its edges do not matter.
     */
    private static void press(Host host, String label) {
        AbstractWidget widget = widget(host, label);
        host.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    private static EditBox box(Host host, String label) {
        return (EditBox) widget(host, label);
    }

    /**
     * The boxes come in widget order, so the tests index boxes by their position on the page.
     */
    private static List<EditBox> boxes(Host host) {
        return host.client.gui.screen().widgets().stream()
                .filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    /** The setting labels of the settings screen's current page, which sit at x 58. */
    private static List<Drawn> labels(Host host) {
        List<Drawn> labels = host.frame().drawn().stream()
                .filter(d -> d.kind() == Kind.TEXT && d.x() == 58 && d.visible()).toList();
        // A label starting with "pickloot." would be an untranslated key, so each one is rejected.
        labels.forEach(d -> assertFalse(d.text().startsWith("pickloot."), d.text()));
        return labels;
    }

    private static void drag(Host host, double x, double y, double toX, double toY) {
        host.moveMouse(x, y);
        host.frame();
        long window = host.client.getWindow().handle();
        // Button 0 with no modifiers; action 1 is a press and action 0 below is a release.
        host.client.mouseHandler.onButton(window, new MouseButtonInfo(0, 0), 1);
        host.moveMouse(toX, toY);
        host.client.mouseHandler.onButton(window, new MouseButtonInfo(0, 0), 0);
    }

    /** A frame after the HUD's wall-clock fade-in has finished. */
    private static GuiGraphicsExtractor settled(Host host) {
        // Seven waits of 100 ms give the fade-in about 700 ms of real time, with a fresh frame
        // after each.
        GuiGraphicsExtractor frame = host.frame();
        for (int i = 0; i < 7; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException error) {
                // Keeps the interrupt flag set for the caller instead of dropping it.
                Thread.currentThread().interrupt();
            }
            frame = host.frame();
        }
        return frame;
    }

    private static Drawn text(GuiGraphicsExtractor frame, String text) {
        return frame.drawn().stream().filter(d -> d.kind() == Kind.TEXT && text.equals(d.text()))
                .findFirst().orElseThrow(() -> new AssertionError(text));
    }

    private static void assertBox(GuiGraphicsExtractor frame, String text, int x, int y, int width) {
        Drawn drawn = text(frame, text);
        assertEquals(List.of(x, y, width), List.of(drawn.x(), drawn.y(), drawn.width()), text);
    }

    /**
     * Looks for a fill with the exact colour, alpha included.
     */
    private static boolean fills(GuiGraphicsExtractor frame, int color) {
        return frame.drawn().stream().anyMatch(d -> d.kind() == Kind.FILL && d.color() == color);
    }
}
