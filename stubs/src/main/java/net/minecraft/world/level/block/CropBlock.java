// Stand-in for Minecraft's CropBlock: ages 0 to 7; a mature crop drops its produce and seeds, an
// unripe one its seed.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Drops follow fixed ranges, not loot tables, so potatoes never yield the game's poisonous potato.
 */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);
    private final Supplier<? extends ItemLike> seed;
    private final Supplier<? extends ItemLike> produce;

    /** Stand-in constructor: the seed and produce items, looked up when the crop drops. */
    public CropBlock(Supplier<? extends ItemLike> seed, Supplier<? extends ItemLike> produce) {
        super(AGE);
        this.seed = seed;
        this.produce = produce;
    }

    /**
     * Beetroot overrides only this, keeping ages 0 to 7, unlike the game's 0 to 3.
     */
    public int getMaxAge() {
        return 7;
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(AGE) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, age);
    }

    @Override
    protected List<ItemStack> drops(BlockState state, RandomSource random) {
        if (!isMaxAge(state)) {
            return List.of(new ItemStack(seed.get()));
        }
        List<ItemStack> drops = new ArrayList<>();
        drops.add(new ItemStack(produce.get(), seed.get() == produce.get() ? 1 + random.nextInt(4) : 1));
        if (seed.get() != produce.get()) {
            drops.add(new ItemStack(seed.get(), 1 + random.nextInt(3)));
        }
        return drops;
    }
}
