/*
 * Tests for CustomCropRegistry, which reads crop rules from pickloot-crops.json in the config
 * directory. They check the starter content (schema 1, no crops), the polling of an edited file
 * until HarvestableCrop.inspect accepts a registered test crop, harvesting with replant, dropping
 * invalid rules, and keeping the last good rules when the file cannot be parsed. Each test writes
 * its rules through write, which also sets a new modification time, and in finally it restores the
 * starter text and reloads.
 */
package com.normenia.pickloot.harvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normenia.pickloot.client.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.junit.jupiter.api.Test;

import standin.Host;

class CustomCropRegistryTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pickloot-crops.json");
    /**
     * The test crop's age runs from 0 to 4, and age(n) builds the state for each value.
     */
    private static final IntegerProperty AGE = IntegerProperty.create("age", 0, 4);
    private static final Item FRUIT = BuiltInRegistries.ITEM.register(id("custom_fruit"), new Item(new Item.Properties()));
    private static final Item SEED = BuiltInRegistries.ITEM.register(id("custom_seed"), new Item(new Item.Properties()));
    /**
     * Every state drops exactly 2 fruit, which is the count checked in the inventory after the
     * harvest.
     */
    private static final Block CROP = BuiltInRegistries.BLOCK.register(id("custom_crop"), new Block(AGE) {
        @Override
        protected List<ItemStack> drops(BlockState state, RandomSource random) {
            return List.of(new ItemStack(FRUIT, 2));
        }
    });
    /**
     * This goes up once per write, so each write gets a modification time one second later than
     * the last.
     */
    private static long stamp;

    @Test
    void editedCropFileIsPolledAndItsCropHarvested() throws Exception {
        Host host = TestGame.fresh();
        String starter = Files.readString(FILE);
        JsonObject json = JsonParser.parseString(starter).getAsJsonObject();
        assertEquals(1, json.get("schema").getAsInt());
        assertEquals(0, json.getAsJsonArray("crops").size());
        try {
            // A rule with matureAge 3, replantAge 1, keepPlant true and a blank seed.
            write("{\"schema\":1,\"crops\":[" + crop("custom_crop", "", ",\"matureAge\":3,\"replantAge\":1,\"keepPlant\":true") + "]}");
            long deadline = System.nanoTime() + 3_000_000_000L;
            // The host is not ticked here: the loop only sleeps 50 ms at a time, for up to 3
            // seconds, until the edited file is polled.
            while (HarvestableCrop.inspect(age(3)) == null && System.nanoTime() < deadline) {
                Thread.sleep(50);
            }
            BlockPos pos = new BlockPos(2, 64, 0);
            host.setBlock(pos, age(3));
            HarvestCropTest.harvest(false, pos);
            // The harvest sets the block back to age 1 and adds the 2 dropped fruit to the
            // inventory.
            assertEquals(age(1), host.serverLevel.getBlockState(pos));
            assertEquals(2, host.serverPlayer.getInventory().countItem(FRUIT));
        } finally {
            write(starter);
            CustomCropRegistry.reloadNow();
        }
    }

    @Test
    void invalidRulesAreDroppedAndABrokenFileKeepsTheLastGoodRules() throws IOException {
        String starter = Files.readString(FILE);
        try {
            // The rules are: an unknown block; replantAge 7, beyond the top age 4; an unknown
            // seed; a blank ageProperty; and a last rule with no seedItem key and matureAge 3.
            write("{\"crops\":[" + crop("missing", "", "") + "," + crop("custom_crop", "", ",\"matureAge\":2,\"replantAge\":7") + ","
                    + crop("custom_crop", "nope", "") + "," + crop("custom_crop", "custom_seed", ",\"ageProperty\":\"\"")
                    + ",{\"block\":\"pickloot_test:custom_crop\",\"displayItem\":\"pickloot_test:custom_fruit\",\"matureAge\":3}]}");
            assertTrue(CustomCropRegistry.reloadNow());
            // The rule with replantAge 7 is dropped, so age 2 is not harvestable.
            assertNull(CustomCropRegistry.inspect(age(2)));
            // A rule without a seed key loads and has no replant item.
            assertNull(CustomCropRegistry.inspect(age(3)).replantItem());
            // Age 4 is reported with the fruit as display, custom_seed as replant item, a replant
            // to age 0 and BREAK_AND_REPLANT, so the rule with the blank ageProperty still loads.
            HarvestableCrop.Info info = CustomCropRegistry.inspect(age(4));
            assertEquals(FRUIT, info.displayStack().getItem());
            assertEquals(SEED, info.replantItem());
            assertEquals(age(0), info.replantedState());
            assertEquals(HarvestableCrop.Kind.BREAK_AND_REPLANT, info.kind());
            write("{\"crops\": [ broken");
            // A file that cannot be parsed makes reloadNow return false and keeps the age 4 rule
            // from the last good read.
            assertFalse(CustomCropRegistry.reloadNow());
            assertNotNull(CustomCropRegistry.inspect(age(4)));
        } finally {
            write(starter);
            CustomCropRegistry.reloadNow();
        }
    }

    /** A rule for a test block with the given seed (blank when empty) and further fields. */
    private static String crop(String block, String seed, String fields) {
        // An empty seed writes "seedItem":"" with a blank value, which is not the same as leaving
        // the key out as the last rule in the invalid-rules test does.
        return "{\"block\":\"pickloot_test:" + block + "\",\"displayItem\":\"pickloot_test:custom_fruit\",\"seedItem\":\""
                + (seed.isEmpty() ? "" : "pickloot_test:" + seed) + "\"" + fields + "}";
    }

    /** Writes the file with a modification time of its own, so each write counts as a change. */
    private static void write(String content) throws IOException {
        Files.writeString(FILE, content);
        // The time is a fixed base plus stamp seconds, so successive writes always have different,
        // increasing modification times.
        Files.setLastModifiedTime(FILE, FileTime.fromMillis(1_700_000_000_000L + ++stamp * 1000));
    }

    private static BlockState age(int age) {
        return CROP.defaultBlockState().setValue(AGE, age);
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pickloot_test", path);
    }
}
