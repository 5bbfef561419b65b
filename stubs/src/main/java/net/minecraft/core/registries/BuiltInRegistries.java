// Stand-in for Minecraft's built-in registries of items and blocks. The vanilla content registers
// itself when Blocks and Items are first used, which the stand-in host does at start.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(Identifier.withDefaultNamespace("air"));

    private BuiltInRegistries() {
    }
}
