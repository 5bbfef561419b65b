// Stand-in for Minecraft's CocoaBlock: its age property, ages 0 to 2.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CocoaBlock extends AgedPlantBlock {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 2);

    public CocoaBlock(Supplier<? extends ItemLike> item) {
        super(AGE, item);
    }
}
