// Stand-in for Minecraft's Block: its state properties, default state, item form and drops.
// The game computes drops from loot tables; a stand-in block computes them in drops().
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;

    private final StateDefinition stateDefinition;
    private final BlockState defaultState;

    /** Stand-in constructor: the block's state properties, each starting at its first value. */
    public Block(Property<?>... properties) {
        stateDefinition = new StateDefinition(List.of(properties));
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, firstValue(property));
        }
        defaultState = new BlockState(this, values);
    }

    private static Comparable<?> firstValue(Property<?> property) {
        // Booleans start false, as the game's blocks register them.
        return property.getPossibleValues().contains(Boolean.FALSE) ? Boolean.FALSE : property.getPossibleValues().getFirst();
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        return BlockItem.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    /** What breaking this state drops; by default the block's item form. */
    protected List<ItemStack> drops(BlockState state, RandomSource random) {
        return asItem() == Items.AIR ? List.of() : List.of(new ItemStack(asItem()));
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        return state.getBlock().drops(state, level.getRandom());
    }

    @Override
    public String toString() {
        return BuiltInRegistries.BLOCK.getKey(this).toString();
    }
}
