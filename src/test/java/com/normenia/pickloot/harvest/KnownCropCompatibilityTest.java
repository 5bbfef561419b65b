/*
 * Checks how the harvest code treats crops registered under other mods' ids. The static fields put
 * those items and blocks into the global registries when the class initializes. Calling the empty
 * register() from TestModContent during mod loading triggers that initialization. Each test first
 * requires the known-crop table to hold two definitions, and fails with ORDER otherwise. It then
 * either harvests a cabbage through the payload or asks KnownCropCompatibility.inspect what it
 * makes of a block state.
 */
package com.normenia.pickloot.harvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.normenia.pickloot.client.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Registers other mods' crops when loaded, through TestModContent at the host's start. */
class KnownCropCompatibilityTest {
    private static final String ORDER = "the known-crop table was built before this class registered the mods' crops";
    /**
     * The range 0..3 makes age 3 the garlic crop's ripe state; age 2 is checked as not ripe.
     */
    private static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);
    /**
     * When set, inspect returns null for garlic even at full age.
     */
    private static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");
    private static final Item CABBAGE = item("farmersdelight:cabbage");
    private static final Item SEEDS = item("farmersdelight:cabbage_seeds");
    /**
     * Declared after both items, so its suppliers read fields that are already set. Harvesting it
     * at age 7 gives one cabbage and age 0.
     */
    private static final CropBlock CABBAGES = block("farmersdelight:cabbages", new CropBlock(() -> SEEDS, () -> CABBAGE));
    private static final Item GARLIC = item("croptopia:garlic");
    /**
     * A plain Block carrying only the two properties, not a CropBlock.
     */
    private static final Block GARLIC_CROP = block("croptopia:garlic_crop", new Block(AGE, PERSISTENT));
    private static final Item OAT = item("farm_and_charm:oat");
    /**
     * Its own age runs 0..5, and even age 5 is expected to go unrecognized.
     */
    private static final Block OAT_CROP = block("farm_and_charm:oat_crop", new Block(IntegerProperty.create("age", 0, 5)));

    @Test
    void knownModCropIsHarvestedWhenItsModIsPresent() {
        Host host = TestGame.fresh();
        assertEquals(2, KnownCropCompatibility.loadedDefinitionCount(), ORDER);
        BlockPos pos = new BlockPos(2, 64, 0);
        host.setBlock(pos, CABBAGES.getStateForAge(7));
        HarvestCropTest.harvest(false, pos);
        assertEquals(CABBAGES.getStateForAge(0), host.serverLevel.getBlockState(pos));
        assertEquals(1, host.serverPlayer.getInventory().countItem(CABBAGE));
    }

    @Test
    void croptopiaCropsAreFoundByNameAndModCropsNeedTheirSeed() {
        TestGame.fresh();
        assertEquals(2, KnownCropCompatibility.loadedDefinitionCount(), ORDER);
        BlockState ripe = GARLIC_CROP.defaultBlockState().setValue(AGE, 3);
        HarvestableCrop.Info info = KnownCropCompatibility.inspect(ripe);
        assertEquals(GARLIC, info.displayStack().getItem());
        // No replant item; the replanted state is the block default, which is age 0 and not
        // persistent.
        assertNull(info.replantItem());
        assertEquals(GARLIC_CROP.defaultBlockState(), info.replantedState());
        assertEquals(HarvestableCrop.Kind.RESET_WITH_DROPS, info.kind());
        assertNull(KnownCropCompatibility.inspect(ripe.setValue(PERSISTENT, true)));
        assertNull(KnownCropCompatibility.inspect(ripe.setValue(AGE, 2)));
        assertNull(KnownCropCompatibility.inspect(OAT_CROP.defaultBlockState().setValue(
                (IntegerProperty) OAT_CROP.getStateDefinition().getProperty("age"), 5)), OAT.toString());
    }

    /** Loading this class registers the crops. */
    static void register() {
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.register(Identifier.parse(id), new Item(new Item.Properties()));
    }

    /**
     * Generic, so the caller keeps the block's own type and CABBAGES stays a CropBlock with
     * getStateForAge.
     */
    private static <T extends Block> T block(String id, T block) {
        return BuiltInRegistries.BLOCK.register(Identifier.parse(id), block);
    }
}
