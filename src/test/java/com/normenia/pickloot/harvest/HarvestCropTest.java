/*
 * Drives crop harvesting end to end through the test host. Each test places block states, sends a
 * HarvestCropPayload through the harvest helper, and then checks the server level, the server
 * player's inventory and stats, and the newest overlay message. It asserts right after the send,
 * with no tick in between. A block-break listener is registered once for the class and reads the
 * static veto flag. The flag is shared by every test, so a test that sets it must put it back to
 * false.
 */
package com.normenia.pickloot.harvest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.normenia.pickloot.client.TestGame;
import com.normenia.pickloot.network.HarvestCropPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;

import standin.Host;

class HarvestCropTest {
    /**
     * A crop registered at class load under a test id; its harvest yields apples. The seed
     * supplier names GENERIC_SEED through the class because that field is declared below. The
     * lambda only reads it when called, after both fields are set.
     */
    private static final CropBlock GENERIC = BuiltInRegistries.BLOCK.register(
            Identifier.fromNamespaceAndPath("pickloot_test", "generic_crop"),
            new CropBlock(() -> HarvestCropTest.GENERIC_SEED, () -> Items.APPLE));
    /**
     * The seed item places GENERIC, so GENERIC has to be registered first, which the field order
     * ensures.
     */
    private static final Item GENERIC_SEED = BuiltInRegistries.ITEM.register(
            Identifier.fromNamespaceAndPath("pickloot_test", "generic_seed"), new BlockItem(GENERIC, new Item.Properties()));
    /**
     * refusedHarvestsSayWhy relies on x = 2 lying outside a world border of width 2.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 0);
    /**
     * A replanted crop must equal SOWN exactly, so any property besides age that changes on
     * replanting fails the check.
     */
    private static final BlockState RIPE = ((CropBlock) Blocks.WHEAT).getStateForAge(7);
    private static final BlockState SOWN = ((CropBlock) Blocks.WHEAT).getStateForAge(0);
    private static boolean veto;

    static {
        // A BEFORE listener returning false cancels the break, so while veto is true every break
        // check through this event refuses.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> !veto);
    }

    @Test
    void harvestPayloadHarvestsAndReplantsMatureWheat() {
        Host host = TestGame.fresh();
        host.setBlock(POS, RIPE);
        // Inventory seeds are off here, yet the crop is replanted; replantTakesInventorySeeds...
        // shows that the inventory is not touched with this flag off, so the seed comes from the
        // harvest's drops.
        harvest(false, POS);
        assertEquals(SOWN, host.serverLevel.getBlockState(POS));
        assertEquals(1, host.serverPlayer.getInventory().countItem(Items.WHEAT));
        assertEquals(1, host.serverPlayer.getStats().getValue(Stats.ITEM_PICKED_UP.get(Items.WHEAT)));
    }

    @Test
    void everyCropKindIsHarvestedAndReset() {
        Host host = TestGame.fresh();
        // Ripe states pair by index with the expected states after harvest. Beetroot and nether
        // wart top out at age 3 and cocoa at 2. The sweet berry bush falls back to age 1, not 0,
        // and both cave-vine blocks only lose their berries.
        BlockState[] ripe = {((CropBlock) Blocks.CARROTS).getStateForAge(7), ((CropBlock) Blocks.POTATOES).getStateForAge(7),
            ((CropBlock) Blocks.BEETROOTS).getStateForAge(3), Blocks.NETHER_WART.defaultBlockState().setValue(NetherWartBlock.AGE, 3),
            Blocks.COCOA.defaultBlockState().setValue(CocoaBlock.AGE, 2),
            Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 3),
            Blocks.CAVE_VINES.defaultBlockState().setValue(CaveVines.BERRIES, true),
            Blocks.CAVE_VINES_PLANT.defaultBlockState().setValue(CaveVines.BERRIES, true), GENERIC.getStateForAge(7)};
        BlockState[] reset = {((CropBlock) Blocks.CARROTS).getStateForAge(0), ((CropBlock) Blocks.POTATOES).getStateForAge(0),
            ((CropBlock) Blocks.BEETROOTS).getStateForAge(0), Blocks.NETHER_WART.defaultBlockState(), Blocks.COCOA.defaultBlockState(),
            Blocks.SWEET_BERRY_BUSH.defaultBlockState().setValue(SweetBerryBushBlock.AGE, 1),
            Blocks.CAVE_VINES.defaultBlockState(), Blocks.CAVE_VINES_PLANT.defaultBlockState(), GENERIC.getStateForAge(0)};
        List<BlockPos> positions = new ArrayList<>();
        for (int index = 0; index < ripe.length; index++) {
            // index - 4 spreads the nine crops over x = -4..4 in one row at z = 3, all sent in one
            // request.
            positions.add(new BlockPos(index - 4, 64, 3));
            host.setBlock(positions.get(index), ripe[index]);
        }
        harvest(false, positions.toArray(BlockPos[]::new));
        for (int index = 0; index < ripe.length; index++) {
            assertEquals(reset[index], host.serverLevel.getBlockState(positions.get(index)));
        }
        Inventory inventory = host.serverPlayer.getInventory();
        // That is one glow berry per cave-vine block and one apple from the generic crop; sweet
        // berries are only bounded from below.
        assertEquals(2, inventory.countItem(Items.GLOW_BERRIES));
        assertEquals(1, inventory.countItem(Items.APPLE));
        assertTrue(inventory.countItem(Items.SWEET_BERRIES) >= 2 && inventory.countItem(Items.BEETROOT) == 1);
        assertTrue(host.serverPlayer.overlayMessages().isEmpty());
    }

    @Test
    void replantTakesInventorySeedsOrNoneInCreativeAndWatersEmptyFarmland() {
        Host host = TestGame.fresh();
        // With block drops off the harvest yields no seed, so replanting can only use the
        // inventory.
        host.serverLevel.getGameRules().set(GameRules.BLOCK_DROPS, false);
        host.setBlock(POS.below(), Blocks.FARMLAND.defaultBlockState());
        Inventory inventory = host.serverPlayer.getInventory();
        inventory.setItem(5, new ItemStack(Items.WHEAT_SEEDS));
        host.setBlock(POS, RIPE);
        // The seed in slot 5 is used up, no wheat arrives, and farmland under a replanted crop
        // keeps moisture 0.
        harvest(true, POS);
        assertEquals(SOWN, host.serverLevel.getBlockState(POS));
        assertEquals(0, inventory.countItem(Items.WHEAT_SEEDS) + inventory.countItem(Items.WHEAT));
        assertEquals(0, host.serverLevel.getBlockState(POS.below()).getValue(FarmlandBlock.MOISTURE));
        // Inventory seeds not allowed: the crop is removed and the farmland watered.
        inventory.setItem(5, new ItemStack(Items.WHEAT_SEEDS));
        host.setBlock(POS, RIPE);
        harvest(false, POS);
        assertEquals(Blocks.AIR.defaultBlockState(), host.serverLevel.getBlockState(POS));
        // 7 is farmland's highest moisture: when nothing is replanted, the bare farmland is
        // watered.
        assertEquals(7, host.serverLevel.getBlockState(POS.below()).getValue(FarmlandBlock.MOISTURE));
        assertEquals("1 harvested crops could not be replanted: no seed", lastMessage(host));
        // After the first game-mode flag is set, replanting leaves the single seed in slot 5, and
        // the size check shows that no message was added after the earlier failure.
        host.serverPlayer.setGameMode(true, false);
        host.setBlock(POS, RIPE);
        harvest(true, POS);
        assertEquals(SOWN, host.serverLevel.getBlockState(POS));
        assertEquals(1, inventory.countItem(Items.WHEAT_SEEDS));
        assertEquals(1, host.serverPlayer.overlayMessages().size());
    }

    @Test
    void refusedHarvestsSayWhy() {
        Host host = TestGame.fresh();
        host.setBlock(POS, RIPE);
        // finally resets the shared flag even if harvest throws, so breaks in later tests are not
        // vetoed.
        veto = true;
        try {
            harvest(true, POS);
        } finally {
            veto = false;
        }
        assertEquals("This crop is protected", lastMessage(host));
        // 59,999,968 is the game's default border width, restored after the border refusal.
        // Neither refusal changed the crop.
        host.serverLevel.getWorldBorder().setSize(2);
        harvest(true, POS);
        assertEquals("You are not allowed to harvest here", lastMessage(host));
        host.serverLevel.getWorldBorder().setSize(59_999_968);
        assertEquals(RIPE, host.serverLevel.getBlockState(POS));
        BlockPos far = new BlockPos(9, 64, 0);
        host.setBlock(far, RIPE);
        // POS is one age short of ripe and goes in one request with a ripe crop at x = 9. The last
        // message gives the unripe crop's reason, and the x = 9 crop stays ripe.
        host.setBlock(POS, ((CropBlock) Blocks.WHEAT).getStateForAge(6));
        harvest(true, POS, far);
        assertEquals("This crop is no longer ready to harvest", lastMessage(host));
        assertEquals(RIPE, host.serverLevel.getBlockState(far));
    }

    static void harvest(boolean inventorySeeds, BlockPos... positions) {
        // Only the inventory-seed flag varies between calls; the other two are always true.
        // KnownCropCompatibilityTest uses this helper too.
        ClientPlayNetworking.send(new HarvestCropPayload(List.of(positions), true, inventorySeeds, true));
    }

    static String lastMessage(Host host) {
        // getLast throws NoSuchElementException when no message was shown, so call it only after a
        // step that must show one.
        return host.serverPlayer.overlayMessages().getLast().getString();
    }
}
