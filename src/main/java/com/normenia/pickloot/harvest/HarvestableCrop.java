/*
 * Decides whether a block state is a ripe crop and carries out the harvest for a server player.
 * inspect tries fixed vanilla checks first, then CustomCropRegistry, then KnownCropCompatibility,
 * then any CropBlock at its maximum age. It returns an Info naming the display stack, replant
 * item, post-harvest state and Kind, or null. harvest re-inspects the live state and checks
 * interaction permission and the Fabric before-break event. It then gathers drops by Kind and
 * looks for a seed in those drops or the inventory. Finally it sets the replanted state or removes
 * the block, emits a block-change game event and puts the remaining drops into the player's
 * inventory.
 */
package com.normenia.pickloot.harvest;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;

/** Recognises mature crops and harvests them, optionally replanting. */
public final class HarvestableCrop {
    private HarvestableCrop() { }

    /**
     * Vanilla branches come first, so a custom or compatibility rule for one of those blocks is
     * reached only when the vanilla test fails, for example on an immature state.
     */
    public static Info inspect(final BlockState state) {
        if (state.is(Blocks.WHEAT) && isMatureCrop(state)) {
            return new Info(new ItemStack(Items.WHEAT), Items.WHEAT_SEEDS,
                    resetCrop(state), Kind.BREAK_AND_REPLANT);
        }
        if (state.is(Blocks.CARROTS) && isMatureCrop(state)) {
            return new Info(new ItemStack(Items.CARROT), Items.CARROT,
                    resetCrop(state), Kind.BREAK_AND_REPLANT);
        }
        if (state.is(Blocks.POTATOES) && isMatureCrop(state)) {
            return new Info(new ItemStack(Items.POTATO), Items.POTATO,
                    resetCrop(state), Kind.BREAK_AND_REPLANT);
        }
        if (state.is(Blocks.BEETROOTS) && isMatureCrop(state)) {
            return new Info(new ItemStack(Items.BEETROOT), Items.BEETROOT_SEEDS,
                    resetCrop(state), Kind.BREAK_AND_REPLANT);
        }
        // Nether wart and cocoa are tested against their top ages, 3 and 2, and reset to 0; each
        // uses its own produce as the replant item.
        if (state.is(Blocks.NETHER_WART)
                && state.getValue(NetherWartBlock.AGE) >= 3) {
            return new Info(new ItemStack(Items.NETHER_WART), Items.NETHER_WART,
                    state.setValue(NetherWartBlock.AGE, 0), Kind.BREAK_AND_REPLANT);
        }
        if (state.is(Blocks.COCOA)
                && state.getValue(CocoaBlock.AGE) >= 2) {
            return new Info(new ItemStack(Items.COCOA_BEANS), Items.COCOA_BEANS,
                    state.setValue(CocoaBlock.AGE, 0), Kind.BREAK_AND_REPLANT);
        }
        // Berry plants are not replanted: the replant item is null. The bush drops to age 1, and
        // cave vines lose their berries, so the plant stays and only the fruit is taken.
        if (state.is(Blocks.SWEET_BERRY_BUSH)
                && state.getValue(SweetBerryBushBlock.AGE) >= 3) {
            return new Info(new ItemStack(Items.SWEET_BERRIES), null,
                    state.setValue(SweetBerryBushBlock.AGE, 1), Kind.SWEET_BERRIES);
        }
        if ((state.is(Blocks.CAVE_VINES) || state.is(Blocks.CAVE_VINES_PLANT))
                && CaveVines.hasGlowBerries(state)) {
            return new Info(new ItemStack(Items.GLOW_BERRIES), null,
                    state.setValue(CaveVines.BERRIES, false), Kind.GLOW_BERRIES);
        }

        final Info custom = CustomCropRegistry.inspect(state);
        if (custom != null) {
            return custom;
        }
        final Info integrated = KnownCropCompatibility.inspect(state);
        if (integrated != null) {
            return integrated;
        }

        // Fallback for other CropBlock subclasses. The block's own item serves as display and
        // seed, and blocks whose asItem is air are skipped. getStateForAge(0) builds the state
        // from the crop's defaults, not from the harvested state.
        if (state.getBlock() instanceof CropBlock crop
                && crop.isMaxAge(state)
                && state.getBlock().asItem() != Items.AIR) {
            final Item seed = state.getBlock().asItem();
            return new Info(new ItemStack(seed), seed,
                    crop.getStateForAge(0), Kind.BREAK_AND_REPLANT);
        }
        return null;
    }

    private static boolean isMatureCrop(final BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /**
     * The cast holds only because every caller first passed isMatureCrop, which checked for a
     * CropBlock.
     */
    private static BlockState resetCrop(final BlockState state) {
        return ((CropBlock) state.getBlock()).getStateForAge(0);
    }

    /**
     * All refusal checks run before anything changes, so a refused harvest returns an Outcome with
     * no block update, drops or seed use.
     */
    public static Outcome harvest(
            final ServerLevel level,
            final BlockPos pos,
            final ServerPlayer player,
            final boolean autoReplant,
            final boolean useInventorySeeds,
            final boolean hydrateEmptyFarmland) {
        final BlockState state = level.getBlockState(pos);
        final Info info = inspect(state);
        if (info == null) {
            return new Outcome(Result.NOT_MATURE, false, false);
        }
        if (!player.mayInteract(level, pos)) {
            return new Outcome(Result.NO_PERMISSION, false, false);
        }

        // Gives Fabric before-break listeners a veto; a false result ends as PROTECTED.
        final BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(
                level, player, pos, state, blockEntity)) {
            return new Outcome(Result.PROTECTED, false, false);
        }

        final List<ItemStack> drops;
        // With the block-drops game rule off nothing is awarded, so a seed can then come only from
        // creative mode or the inventory. Sweet berries yield 2 or 3 (2 plus nextInt(2)) and glow
        // berries exactly 1, instead of using the block's loot.
        if (level.getGameRules().get(GameRules.BLOCK_DROPS)) {
            drops = switch (info.kind()) {
                case BREAK_AND_REPLANT, RESET_WITH_DROPS -> blockDrops(level, pos, state, player);
                case SWEET_BERRIES -> List.of(new ItemStack(Items.SWEET_BERRIES,
                        2 + level.getRandom().nextInt(2)));
                case GLOW_BERRIES -> List.of(new ItemStack(Items.GLOW_BERRIES));
            };
        } else {
            drops = List.of();
        }
        // Seeds are taken from copies, leaving the stacks returned for drops untouched. Example:
        // wheat drops of one wheat and two seeds become one wheat and one seed after replanting.
        final List<ItemStack> awarded = copyDrops(drops);
        boolean hasSeed = false;
        if (autoReplant && info.replantItem() != null) {
            // Creative players count as having a seed without spending one. Otherwise the drops
            // are searched first, and the inventory only when that fails and useInventorySeeds is
            // set.
            hasSeed = player.isCreative() || consumeOne(awarded, info.replantItem());
            if (!hasSeed && useInventorySeeds) {
                hasSeed = consumeOneFromInventory(player, info.replantItem());
            }
        }
        final boolean keepPlant = shouldKeepPlant(
                info.kind(), autoReplant, hasSeed, player.isCreative());

        boolean hydrated = false;
        if (keepPlant) {
            level.setBlock(pos, info.replantedState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        } else {
            // Farmland below is moistened only when the crop is removed and the soil is left bare.
            level.removeBlock(pos, false);
            hydrated = hydrateEmptyFarmland && hydrateFarmland(level, pos.below());
        }
        // The event context reports the state the position ends in: the replanted state or air.
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos,
                GameEvent.Context.of(player, keepPlant
                        ? info.replantedState() : Blocks.AIR.defaultBlockState()));

        // Empty stacks, such as a seed stack shrunk from 1 to 0, are skipped. Count and item are
        // read before the insert, which may shrink the stack.
        for (final ItemStack stack : awarded) {
            if (stack.isEmpty()) {
                continue;
            }
            final int count = stack.getCount();
            final Item item = stack.getItem();
            player.getInventory().placeItemBackInInventory(stack);
            player.awardStat(Stats.ITEM_PICKED_UP.get(item), count);
        }
        // replanted reports keepPlant, so berry and RESET_WITH_DROPS harvests also report true.
        return new Outcome(Result.SUCCESS, keepPlant, hydrated);
    }

    /**
     * Resolves the block's loot with the player and main-hand tool, so loot that depends on the
     * tool applies.
     */
    private static List<ItemStack> blockDrops(
            final ServerLevel level,
            final BlockPos pos,
            final BlockState state,
            final ServerPlayer player) {
        final BlockEntity blockEntity = level.getBlockEntity(pos);
        return Block.getDrops(
                state,
                level,
                pos,
                blockEntity,
                player,
                player.getMainHandItem()
        );
    }

    private static List<ItemStack> copyDrops(final List<ItemStack> source) {
        final List<ItemStack> result = new ArrayList<>(source.size());
        source.forEach(stack -> result.add(stack.copy()));
        return result;
    }

    /**
     * Shrinks the first matching non-empty stack by one, in list order.
     */
    private static boolean consumeOne(
            final List<ItemStack> stacks,
            final Item item
    ) {
        for (final ItemStack stack : stacks) {
            if (stack.is(item) && !stack.isEmpty()) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans slots in index order, spends one item from the first match and marks the inventory
     * changed.
     */
    private static boolean consumeOneFromInventory(
            final ServerPlayer player,
            final Item item
    ) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            final ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item) && !stack.isEmpty()) {
                stack.shrink(1);
                player.getInventory().setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Only farmland with a moisture property is touched; it is set to 7, the wettest level, and
     * true is returned.
     */
    private static boolean hydrateFarmland(
            final ServerLevel level,
            final BlockPos pos
    ) {
        final BlockState soil = level.getBlockState(pos);
        if (!(soil.getBlock() instanceof FarmlandBlock)
                || !soil.hasProperty(FarmlandBlock.MOISTURE)) {
            return false;
        }
        level.setBlock(
                pos,
                soil.setValue(FarmlandBlock.MOISTURE, 7),
                Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS
        );
        return true;
    }

    /**
     * Only BREAK_AND_REPLANT can lose its plant, and it keeps it when autoReplant is on and either
     * a seed was found or the player is creative. Example: survival, autoReplant on and no seed
     * gives false, so the block is removed.
     */
    static boolean shouldKeepPlant(
            final Kind kind,
            final boolean autoReplant,
            final boolean hasSeed,
            final boolean creative
    ) {
        return kind != Kind.BREAK_AND_REPLANT
                || (autoReplant && (hasSeed || creative));
    }

    /**
     * NOT_MATURE also covers states that are not crops at all, since harvest returns it whenever
     * inspect gives null.
     */
    public enum Result { SUCCESS, NOT_MATURE, NO_PERMISSION, PROTECTED }

    /**
     * BREAK_AND_REPLANT uses block loot and needs a seed to stay. RESET_WITH_DROPS uses block loot
     * and always keeps the reset state. The berry kinds keep the plant and award fixed fruit.
     */
    public enum Kind {
        BREAK_AND_REPLANT, RESET_WITH_DROPS, SWEET_BERRIES, GLOW_BERRIES
    }

    /**
     * A null replantItem disables seed spending; replantedState is what the block becomes when the
     * plant is kept.
     */
    public record Info(
            ItemStack displayStack,
            Item replantItem,
            BlockState replantedState,
            Kind kind) { }

    public record Outcome(Result result, boolean replanted, boolean hydratedFarmland) { }
}
