// Stand-in for Minecraft's NetherWartBlock: its age property, ages 0 to 3.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Breaking it drops by AgedPlantBlock's one-to-three rule, not the game's loot table.
 */
public class NetherWartBlock extends AgedPlantBlock {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 3);

    public NetherWartBlock(Supplier<? extends ItemLike> item) {
        super(AGE, item);
    }
}
