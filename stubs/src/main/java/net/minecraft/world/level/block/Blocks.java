// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the host use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/**
 * Cave vines carry only the berries flag, without the game's age, and break into a glow berry even
 * when bare, where the game drops one only when berries are set.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block FARMLAND = register("farmland", new FarmlandBlock());
    public static final Block WHEAT = register("wheat", new CropBlock(() -> Items.WHEAT_SEEDS, () -> Items.WHEAT));
    public static final Block CARROTS = register("carrots", new CropBlock(() -> Items.CARROT, () -> Items.CARROT));
    public static final Block POTATOES = register("potatoes", new CropBlock(() -> Items.POTATO, () -> Items.POTATO));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(() -> Items.BEETROOT_SEEDS, () -> Items.BEETROOT) {
        @Override
        public int getMaxAge() {
            return 3;
        }
    });
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock(() -> Items.NETHER_WART));
    public static final Block COCOA = register("cocoa", new CocoaBlock(() -> Items.COCOA_BEANS));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(() -> Items.SWEET_BERRIES));
    public static final Block CAVE_VINES = register("cave_vines", new Block(CaveVines.BERRIES));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(CaveVines.BERRIES));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
