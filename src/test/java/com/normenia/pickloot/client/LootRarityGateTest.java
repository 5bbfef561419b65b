/*
 * Tests for loot rarity. They cover the built-in tiers from VanillaLootHierarchy.classify, a JSON
 * rules file read by LootRarityRegistry that overrides an item's tier and colour, the
 * CustomRarityScreen buttons that open and reload that file, and the licensed-asset gate whose
 * refusal makes the HUD and sounds use fallbacks. The registry is a singleton that reads FILE, so
 * every test that writes the file restores an empty starter in finally and reloads it. HUD colours
 * are read from the fills drawn in the host's last frame.
 */
package com.normenia.pickloot.client;

import static com.normenia.pickloot.client.LootRarityTier.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import standin.Host;

class LootRarityGateTest {
    /**
     * Any write to this path changes the registry's input for every later test until
     * restoreStarter runs.
     */
    private static final Path FILE = LootRarityRegistry.filePath();
    private static final LootRarityRegistry REGISTRY = LootRarityRegistry.INSTANCE;

    private static ItemStack enchanted(Item item, DataComponentType<ItemEnchantments> type) {
        // This builds a sharpness 1 enchantment map. Taking the component type as a parameter lets
        // the same helper fill ENCHANTMENTS on a tool or STORED_ENCHANTMENTS on a book.
        return new ItemStack(item).set(type, new ItemEnchantments(Map.of(Identifier.withDefaultNamespace("sharpness"), 1)));
    }

    /** A mod's item, registered once per JVM. */
    private static ItemStack modded(String path, Item.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("raritytest", path);
        // Looking the id up first means a second call, or a later test, reuses the registered item
        // instead of registering the same id again.
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(id)
                .orElseGet(() -> BuiltInRegistries.ITEM.register(id, new Item(properties))));
    }

    private static ItemStack modded(String path) {
        return modded(path, new Item.Properties());
    }

    private static Set<Integer> hudFillColours(Host host) {
        TestGame.hudTexts(host);
        // hudTexts draws two frames. The last frame's visible fills are then collected with alpha
        // masked off, so 0xFF050505 compares as 0x050505.
        return host.frame().drawn().stream().filter(drawn -> drawn.kind() == Kind.FILL && drawn.visible())
                .map(drawn -> drawn.color() & 0xFFFFFF).collect(Collectors.toSet());
    }

    private static void press(Host host, int button) {
        // button is an index into the screen's widget list. Clicking 4 pixels inside the widget's
        // top-left corner with button 0 presses it.
        AbstractWidget widget = host.client.gui.screen().widgets().get(button);
        host.click(widget.getX() + 4, widget.getY() + 4, 0);
    }

    private static void write(String json) throws Exception {
        Files.writeString(FILE, json);
    }

    private static void restoreStarter() throws Exception {
        write("{\"schema\": 1, \"rules\": []}");
        // Reloading at once leaves the registry with empty rules straight away, without waiting
        // for a poll.
        REGISTRY.reloadNow();
    }

    @Test
    void hudColoursEachCardWithItsTiersConfiguredColour() {
        Host host = TestGame.fresh();
        // Five distinct colours, so each fill names its tier. The enchanted stick, diamond and
        // dirt cards must show the fifth, third and first colours, while the second and fourth
        // must not appear at all.
        ClientConfig.setRarityColors(0x010101, 0x020202, 0x030303, 0x040404, 0x050505);
        host.spawnItem(enchanted(Items.STICK, DataComponents.ENCHANTMENTS), 1.9, 64, 0.5);
        host.spawnItem(new ItemStack(Items.DIAMOND), 0.5, 64, 1.9);
        host.spawnItem(new ItemStack(Items.DIRT), -0.9, 64, 0.5);
        host.tick(2);
        Set<Integer> colours = hudFillColours(host);
        assertTrue(colours.containsAll(Set.of(0x050505, 0x030303, 0x010101))
                && !colours.contains(0x020202) && !colours.contains(0x040404), colours::toString);
    }

    @Test
    void classifyGivesEachStackItsTier() {
        // classify is called directly on stacks, so a started host is enough and no fresh world is
        // built.
        Host.start();
        TagKey<Item> gems = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "gems"));
        ItemStack gem = modded("shiny_thing");
        // Tagging the modded item with c:gems makes it classify as RARE through the tag.
        gem.getItem().tag(gems);
        // Enchantments make any item LEGENDARY, while a book without stored enchantments is
        // COMMON. Modded items with default properties differ only in their path, yet come out
        // EPIC, RARE, COMMON or NORMAL. A modded nether_star is NORMAL, unlike the vanilla one,
        // and an UNCOMMON modded item becomes COMMON.
        Map<ItemStack, LootRarityTier> expected = Map.ofEntries(
                Map.entry(enchanted(Items.STICK, DataComponents.ENCHANTMENTS), LEGENDARY),
                Map.entry(enchanted(Items.ENCHANTED_BOOK, DataComponents.STORED_ENCHANTMENTS), LEGENDARY),
                Map.entry(new ItemStack(Items.ENCHANTED_BOOK), COMMON),
                Map.entry(new ItemStack(Items.NETHER_STAR), EPIC),
                Map.entry(new ItemStack(Items.NETHERITE_INGOT), EPIC),
                Map.entry(new ItemStack(Items.DIAMOND), RARE),
                Map.entry(new ItemStack(Items.GOLD_INGOT), COMMON),
                Map.entry(new ItemStack(Items.IRON_SWORD), NORMAL),
                Map.entry(modded("nether_star"), NORMAL),
                Map.entry(modded("mythic_ruby", new Item.Properties().rarity(Rarity.UNCOMMON)), COMMON),
                Map.entry(modded("mythic_blade"), EPIC),
                Map.entry(modded("ruby_pickaxe"), RARE),
                Map.entry(gem, RARE),
                Map.entry(modded("raw-tin"), COMMON),
                Map.entry(modded("old_thing", new Item.Properties().durability(9)), COMMON),
                Map.entry(modded("orechid"), NORMAL));
        // The stack's toString is the failure message, so a mismatch names the stack that failed.
        expected.forEach((stack, tier) -> assertEquals(tier, VanillaLootHierarchy.classify(stack), stack::toString));
    }

    @Test
    void starterFileIsWrittenWhenMissingAndKeptOtherwise() throws Exception {
        Host.start();
        try {
            // After the delete, initialize writes the starter file. Parsing and re-serialising it
            // removes whitespace before the comparison.
            Files.delete(FILE);
            REGISTRY.initialize();
            assertEquals("{\"schema\":1,\"rules\":[]}", JsonParser.parseString(Files.readString(FILE)).toString());
            // A file that already exists, even one without a schema field, is left byte for byte
            // on the next initialize.
            write("{\"rules\": []}");
            REGISTRY.initialize();
            assertEquals("{\"rules\": []}", Files.readString(FILE));
        } finally {
            restoreStarter();
        }
    }

    @Test
    void changedFileIsPickedUpByTheClientTickAndColoursTheCard() throws Exception {
        Host host = TestGame.fresh();
        ItemStack dirt = new ItemStack(Items.DIRT);
        host.spawnItem(dirt, 1.9, 64, 0.5);
        host.tick(2);
        try {
            write("{\"rules\": [{\"item\": \"minecraft:dirt\", \"tier\": \"epic\", \"color\": \"#12AB34\"}]}");
            // The rules file is only picked up through the client tick, so this loop ticks every
            // 40 ms for up to 2.5 seconds, about 60 rounds, until the dirt rule shows up.
            long deadline = System.nanoTime() + 2_500_000_000L;
            while (REGISTRY.lookup(dirt) == null && System.nanoTime() < deadline) {
                Thread.sleep(40);
                host.tick();
            }
            // The only card is the dirt stack. It must carry the rule's EPIC tier and its fill
            // colour 0x12AB34.
            LootEntry card = LootState.INSTANCE.entries().getFirst();
            assertTrue(card.hasCustomRarity());
            assertEquals(EPIC, card.rarityTier());
            assertTrue(hudFillColours(host).contains(0x12AB34));
        } finally {
            restoreStarter();
        }
    }

    @Test
    void rulesParseStrictlyAndAFailedReadKeepsTheLastGoodRules() throws Exception {
        TestGame.fresh();
        ItemStack stick = new ItemStack(Items.STICK);
        try {
            // A null rule is skipped, and "Rare" is accepted regardless of case. The later stick
            // rule does not replace the earlier one, and a colour without '#' is accepted. A
            // five-digit colour, a signed colour and an unknown tier each drop their whole rule,
            // which is why apple, gold ingot and wheat look up as null.
            write("""
                    {"schema": 1, "rules": [null,
                      {"item": "minecraft:stick", "tier": "Rare"},
                      {"item": "minecraft:stick", "tier": "epic"},
                      {"item": "minecraft:dirt", "tier": "legendary", "color": "00ff00"},
                      {"item": "minecraft:apple", "tier": "epic", "color": "#12345"},
                      {"item": "minecraft:gold_ingot", "tier": "epic", "color": "-00001"},
                      {"item": "minecraft:wheat", "tier": "mythic"},
                      {"item": "minecraft:no_such_item", "tier": "epic"},
                      {"item": "minecraft:air", "tier": "epic"}]}""");
            assertTrue(REGISTRY.reloadNow());
            // The stick rule has no colour, so it gets 0x1FF6FF. After setRarityColors its colour
            // becomes 3, the third argument, so a rule without a colour takes its tier's
            // configured colour at lookup time.
            assertEquals(new LootRarityRegistry.CustomRarity(RARE, 0x1FF6FF), REGISTRY.lookup(stick));
            assertEquals(new LootRarityRegistry.CustomRarity(LEGENDARY, 0x00FF00),
                    REGISTRY.lookup(new ItemStack(Items.DIRT)));
            assertNull(REGISTRY.lookup(new ItemStack(Items.APPLE)));
            assertNull(REGISTRY.lookup(new ItemStack(Items.GOLD_INGOT)));
            assertNull(REGISTRY.lookup(new ItemStack(Items.WHEAT)));
            ClientConfig.setRarityColors(1, 2, 3, 4, 5);
            assertEquals(3, REGISTRY.lookup(stick).color());
            // A truncated file and a missing file both make reloadNow return false. The earlier
            // rules stay in place, so the stick is still RARE.
            write("{\"rules\": [");
            assertFalse(REGISTRY.reloadNow());
            Files.delete(FILE);
            assertFalse(REGISTRY.reloadNow());
            assertEquals(RARE, REGISTRY.lookup(stick).tier());
        } finally {
            restoreStarter();
        }
    }

    @Test
    void rarityScreenOpensTheFileOrItsFolderAndReportsEachReload() throws Exception {
        Host host = TestGame.fresh();
        // The screen has a null parent. Buttons 0 and 1 open the file and then its folder through
        // the platform, and the last two recorded openings must be exactly those two.
        host.client.gui.setScreen(new CustomRarityScreen(null));
        try {
            press(host, 0);
            press(host, 1);
            List<java.io.File> opened = Util.getPlatform().opened();
            assertEquals(List.of(FILE.toFile(), FILE.getParent().toFile()), opened.subList(opened.size() - 2, opened.size()));
            write("{\"rules\": [{\"item\": \"minecraft:stick\", \"tier\": \"epic\"}]}");
            // Button 2 reloads the file and shows the result as text. A broken file shows the
            // error message and keeps the stick's EPIC rule from the last good read.
            press(host, 2);
            assertTrue(host.frame().texts().contains("Custom rarities reloaded"));
            write("{broken");
            press(host, 2);
            assertTrue(host.frame().texts().contains("Could not reload the rarity file, see the log"));
            assertEquals(EPIC, REGISTRY.lookup(new ItemStack(Items.STICK)).tier());
        } finally {
            restoreStarter();
        }
    }

    @Test
    void gateIsAskedAtEachReloadAndRefusesSoTheHudAndSoundUseTheFallbacks() {
        Host host = TestGame.fresh();
        List<Identifier> asked = new ArrayList<>();
        // This resource manager records every id it is asked for and forwards the lookup to the
        // classpath resources.
        ResourceManager recording = id -> {
            asked.add(id);
            return ResourceManager.CLASSPATH.getResource(id);
        };
        // Reloading client resources must ask for pickloot:licensed/license.json, and the gate
        // then refuses licensed assets.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).reload(recording);
        assertTrue(asked.contains(Identifier.fromNamespaceAndPath("pickloot", "licensed/license.json")), asked::toString);
        assertFalse(LicensedResourcePackGate.licensedAssetsAllowed());
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.9, 64, 0.5);
        host.spawnItem(new ItemStack(Items.APPLE), 0.5, 64, 1.9);
        host.tick(2);
        TestGame.hudTexts(host);
        // Frame sprites are skipped; the drawn diamond is checked by the colour tests above.
        assertTrue(host.frame().drawn().stream().noneMatch(entry -> entry.kind() == Kind.SPRITE));
        // With Left Alt held, the wheel moves the selection. Because the gate refused, the sound
        // played is the vanilla UI button click.
        host.pressKey(InputConstants.KEY_LALT);
        host.scroll(-1.0);
        host.releaseKey(InputConstants.KEY_LALT);
        assertEquals(SoundEvents.UI_BUTTON_CLICK.value(), host.client.getSoundManager().played().getLast().sound());
    }
}
