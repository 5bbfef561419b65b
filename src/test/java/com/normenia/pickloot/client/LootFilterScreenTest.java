/*
 * Tests the loot filter in two places: the editor screen opened from the inventory with the filter
 * key, and the HUD it hides items from. LootFilter.INSTANCE is shared, and each test starts from
 * TestGame.fresh(). Rules come from slot clicks (left whitelists, right blacklists, middle
 * clears), from the panel's lists and from clicks on the item list overlay of the JEI mod. They
 * are also checked in pickloot-filter.json, which initialize() reads back.
 */
package com.normenia.pickloot.client;

import static com.normenia.pickloot.client.LootFilter.Rule.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Host;

class LootFilterScreenTest {
    private static final LootFilter FILTER = LootFilter.INSTANCE;

    /** Opens the inventory as the game does, then presses the filter key in it. */
    private static FilterInventoryScreen openFilter(Host host) {
        host.client.gui.setScreen(new InventoryScreen(host.client.player));
        host.frame();
        host.tapKey(InputConstants.KEY_V);
        // The filter key pressed in the inventory replaces it with the filter screen.
        return (FilterInventoryScreen) host.client.gui.screen();
    }

    /** Clicks the centre of a slot of the first inventory row (inventory index 9 + column). */
    private static void clickSlot(Host host, int column, int button) {
        Screen screen = host.client.gui.screen();
        // The inventory screen is 176 by 166 and centred; its first main row is 84 pixels down,
        // with slots 18 apart starting 8 across, and the extra 8 on each axis aims at the slot's
        // centre.
        host.click((screen.width - 176) / 2 + 16 + column * 18, (screen.height - 166) / 2 + 92, button);
    }

    private static void rule(Item item, LootFilter.Rule rule) {
        FILTER.setRule(new ItemStack(item), rule);
    }

    private static List<Identifier> ids(Item... items) {
        // Item registry ids, the form in which the lists keep their entries.
        return java.util.Arrays.stream(items).map(BuiltInRegistries.ITEM::getKey).toList();
    }

    @Test
    void filterKeyInTheWorldTogglesTheFilterWithItsMessage() {
        Host host = TestGame.fresh();
        // The filter starts enabled, so the first press turns it off.
        host.tapKey(InputConstants.KEY_V);
        assertFalse(FILTER.enabled());
        assertEquals("Loot filter off", host.client.gui.hud.overlayMessage().getString());
        host.tapKey(InputConstants.KEY_V);
        assertTrue(FILTER.enabled());
        assertEquals("Loot filter on", host.client.gui.hud.overlayMessage().getString());
    }

    @Test
    void filterKeyOpensTheEditorFromEitherInventoryAndReturnsToIt() {
        Host host = TestGame.fresh();
        for (Screen inventory : List.of(new InventoryScreen(host.client.player),
                new CreativeModeInventoryScreen(host.client.player))) {
            host.client.gui.setScreen(inventory);
            host.frame();
            host.tapKey(InputConstants.KEY_V);
            assertInstanceOf(FilterInventoryScreen.class, host.client.gui.screen());
            host.tapKey(InputConstants.KEY_V);
            // Pressing the key again returns to the same inventory instance it came from.
            assertSame(inventory, host.client.gui.screen());
        }
        // Another screen keeps the key; none of these presses toggles the filter, even later.
        Screen other = new CustomRarityScreen(null);
        host.client.gui.setScreen(other);
        host.tapKey(InputConstants.KEY_V);
        assertSame(other, host.client.gui.screen());
        host.client.gui.setScreen(null);
        host.tick();
        assertTrue(FILTER.enabled());
    }

    @Test
    void slotClicksSetRulesWithoutTakingTheStackAndThePanelEditsTheLists() {
        Host host = TestGame.fresh();
        Inventory inventory = host.client.player.getInventory();
        inventory.setItem(9, new ItemStack(Items.DIAMOND, 5));
        inventory.setItem(10, new ItemStack(Items.APPLE));
        inventory.setItem(16, new ItemStack(Items.STICK));
        FilterInventoryScreen screen = openFilter(host);
        // This window is too narrow for the panel beside the inventory: a click on the panel
        // above a slot reaches neither the slot nor its stack.
        clickSlot(host, 7, 0);
        assertEquals(List.of(), FILTER.whitelist());
        // The stick stays in its slot, so the click was not handled as a slot click.
        assertEquals(1, inventory.getItem(16).getCount());
        clickSlot(host, 0, 0);
        clickSlot(host, 1, 1);
        // The left click whitelists the diamond and the right click blacklists the apple.
        assertEquals(ids(Items.DIAMOND), FILTER.whitelist());
        assertEquals(ids(Items.APPLE), FILTER.blacklist());
        // Setting a rule leaves nothing on the cursor and all 5 diamonds in the slot.
        assertTrue(screen.carried().isEmpty());
        assertEquals(5, inventory.getItem(9).getCount());
        assertTrue(host.frame().texts().containsAll(List.of("Whitelist (1)", "Blacklist (1)", "Diamond", "Apple")));
        // A middle click clears the apple's rule.
        clickSlot(host, 1, 2);
        assertEquals(List.of(), FILTER.blacklist());
        Rect2i panel = screen.filterPanelBounds();
        // A right click on the whitelist entry removes it.
        host.click(panel.getX() + 12, panel.getY() + 85, 1);
        assertEquals(List.of(), FILTER.whitelist());
        // This left click hits the panel's on/off toggle.
        host.click(panel.getX() + 40, panel.getY() + 25, 0);
        assertFalse(FILTER.enabled());
        assertTrue(host.frame().texts().contains("Filter: Off"));
    }

    @Test
    void wheelScrollsAListAndAClickRemovesTheIconShownThere() {
        Host host = TestGame.fresh();
        Item[] items = {Items.WHEAT_SEEDS, Items.WHEAT, Items.CARROT, Items.POTATO, Items.BEETROOT_SEEDS,
            Items.BEETROOT, Items.NETHER_WART, Items.COCOA_BEANS, Items.SWEET_BERRIES, Items.GLOW_BERRIES};
        for (Item item : items) {
            rule(item, BLACKLIST);
        }
        // Ten blacklisted items, more than one row shows.
        Rect2i panel = openFilter(host).filterPanelBounds();
        host.moveMouse(panel.getX() + 20, panel.getY() + 120);
        // With 8 icons shown out of 10 the list can scroll at most 2 places, so three turns stop
        // at Carrot, the third item.
        for (int turn = 0; turn < 3; turn++) {
            host.scroll(-1.0);
        }
        int rowY = panel.getY() + 127;
        List<String> shown = host.frame().drawn().stream()
                .filter(drawn -> drawn.kind() == Kind.ITEM && drawn.y() == rowY).map(drawn -> drawn.text()).toList();
        assertEquals(List.of("Carrot", "Potato", "Beetroot Seeds", "Beetroot", "Nether Wart", "Cocoa Beans",
                "Sweet Berries", "Glow Berries"), shown);
        // The first shown icon is Carrot, so clicking it removes Carrot and leaves 9.
        host.click(panel.getX() + 10, rowY + 2, 0);
        assertEquals(9, FILTER.blacklist().size());
        assertFalse(FILTER.blacklist().contains(ids(Items.CARROT).getFirst()));
    }

    @Test
    void listsAndFlagPersistInTheConfigFileAndAreReadBack() throws Exception {
        TestGame.fresh();
        rule(Items.DIAMOND, WHITELIST);
        rule(Items.APPLE, BLACKLIST);
        FILTER.toggle();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pickloot-filter.json");
        String saved = Files.readString(file);
        JsonObject json = JsonParser.parseString(saved).getAsJsonObject();
        // The flag is saved as false after one toggle.
        assertFalse(json.get("enabled").getAsBoolean());
        assertEquals("[\"minecraft:diamond\"]", json.get("whitelist").toString());
        assertEquals("[\"minecraft:apple\"]", json.get("blacklist").toString());
        // A restart: the memory is lost, the file read back.
        FILTER.toggle();
        rule(Items.DIAMOND, DEFAULT);
        Files.writeString(file, saved);
        FILTER.initialize();
        assertFalse(FILTER.enabled());
        assertEquals(ids(Items.DIAMOND), FILTER.whitelist());
        assertEquals(ids(Items.APPLE), FILTER.blacklist());
        // Bad ids are dropped, duplicates merged and missing keys take defaults: the filter is
        // enabled and the blacklist is empty.
        Files.writeString(file, "{\"whitelist\": [\"Bad Id\", \"minecraft:stick\", \"minecraft:stick\"]}");
        FILTER.initialize();
        assertTrue(FILTER.enabled());
        assertEquals(ids(Items.STICK), FILTER.whitelist());
        assertEquals(List.of(), FILTER.blacklist());
    }

    @Test
    void hudHidesWhatTheFilterRejects() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.9, 64, 0.5);
        host.spawnItem(new ItemStack(Items.APPLE), 0.5, 64, 1.9);
        host.spawnItem(new ItemStack(Items.STICK), -0.9, 64, 0.5);
        rule(Items.APPLE, BLACKLIST);
        host.tick(2);
        List<String> hud = TestGame.hudTexts(host);
        // A blacklisted item is hidden, and items without rules still show.
        assertTrue(hud.containsAll(List.of("Diamond", "Stick")) && !hud.contains("Apple"), hud::toString);
        rule(Items.DIAMOND, WHITELIST);
        host.tick(5);
        hud = TestGame.hudTexts(host);
        // Once the whitelist holds an entry, items not on it, such as the stick, are hidden too.
        assertTrue(hud.contains("Diamond") && !hud.contains("Stick") && !hud.contains("Apple"), hud::toString);
        // V in the world turns the filter off, and the HUD shows all three again.
        host.tapKey(InputConstants.KEY_V);
        host.tick();
        assertTrue(TestGame.hudTexts(host).containsAll(List.of("Diamond", "Stick", "Apple")));
    }

    @Test
    void aRuleMovesTheItemOffTheOtherList() {
        TestGame.fresh();
        ItemStack apple = new ItemStack(Items.APPLE);
        FILTER.setRule(apple, BLACKLIST);
        FILTER.setRule(apple, WHITELIST);
        assertEquals(List.of(), FILTER.blacklist());
        assertTrue(FILTER.allows(apple));
        FILTER.setRule(apple, BLACKLIST);
        assertEquals(List.of(), FILTER.whitelist());
        assertFalse(FILTER.allows(apple));
    }

    @Test
    void jeiKeepsOffThePanelOfTheFilterScreenOnly() {
        Host host = TestGame.fresh();
        host.client.gui.setScreen(new InventoryScreen(host.client.player));
        // A plain inventory gives JEI no extra areas; the filter screen gives exactly its panel.
        assertEquals(List.of(), host.jeiExtraAreas());
        FilterInventoryScreen screen = openFilter(host);
        assertEquals(List.of(screen.filterPanelBounds().toString()),
                host.jeiExtraAreas().stream().map(Rect2i::toString).toList());
    }

    @Test
    void clickOnAJeiIngredientAppliesTheSlotRuleAndOtherwisePassesOn() {
        Host host = TestGame.fresh();
        host.showJeiIngredients(List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.APPLE)));
        try {
            FilterInventoryScreen screen = openFilter(host);
            // The ingredient column sits 15 pixels from the right edge, with its first two entries
            // at y 9 and 27.
            int x = screen.width - 15;
            host.click(x, 9, 0);
            host.click(x, 27, 1);
            assertEquals(ids(Items.DIAMOND), FILTER.whitelist());
            assertEquals(ids(Items.APPLE), FILTER.blacklist());
            // A middle click on an ingredient clears its rule, as on a slot.
            host.click(x, 9, 2);
            assertEquals(List.of(), FILTER.whitelist());
            // No ingredient under the mouse: the click reaches the screen's toggle button.
            host.click(x, screen.filterPanelBounds().getY() + 25, 0);
            assertFalse(FILTER.enabled());
            host.client.gui.setScreen(new InventoryScreen(host.client.player));
            // On a plain inventory the same right click on the diamond changes nothing, so only
            // the filter screen handles ingredient clicks.
            host.click(x, 9, 1);
            assertEquals(ids(Items.APPLE), FILTER.blacklist());
        } finally {
            // The overlay's ingredients are always emptied, even when a check fails.
            host.showJeiIngredients(List.of());
        }
    }
}
