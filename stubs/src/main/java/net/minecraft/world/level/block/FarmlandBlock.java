// Stand-in for Minecraft's FarmlandBlock: its moisture, 0 (dry) to 7 (wet).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FarmlandBlock extends Block {
    public static final IntegerProperty MOISTURE = IntegerProperty.create("moisture", 0, 7);

    public FarmlandBlock() {
        super(MOISTURE);
    }
}
