// Stand-in only (no such class in the game): a plant with an age property that drops one to
// three of its item when at its last age, and one otherwise. Nether wart, cocoa and sweet berry
// bushes are made of it.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class AgedPlantBlock extends Block {
    private final IntegerProperty age;
    private final Supplier<? extends ItemLike> item;

    public AgedPlantBlock(IntegerProperty age, Supplier<? extends ItemLike> item) {
        super(age);
        this.age = age;
        this.item = item;
    }

    @Override
    protected List<ItemStack> drops(BlockState state, RandomSource random) {
        boolean ripe = state.getValue(age).equals(age.getPossibleValues().getLast());
        return List.of(new ItemStack(item.get(), ripe ? 1 + random.nextInt(3) : 1));
    }
}
