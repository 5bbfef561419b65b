// Stand-in for Minecraft's Items: the vanilla items the mod and the host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Oak planks and redstone are plain items here, while in the game they are block items that place
 * planks and redstone wire.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item WHEAT = item("wheat");
    public static final Item CARROT = block("carrot", Blocks.CARROTS);
    public static final Item POTATO = block("potato", Blocks.POTATOES);
    public static final Item BEETROOT_SEEDS = block("beetroot_seeds", Blocks.BEETROOTS);
    public static final Item BEETROOT = item("beetroot");
    public static final Item NETHER_WART = block("nether_wart", Blocks.NETHER_WART);
    public static final Item COCOA_BEANS = block("cocoa_beans", Blocks.COCOA);
    public static final Item SWEET_BERRIES = block("sweet_berries", Blocks.SWEET_BERRY_BUSH);
    public static final Item GLOW_BERRIES = block("glow_berries", Blocks.CAVE_VINES);
    public static final Item APPLE = item("apple");
    public static final Item STICK = item("stick");
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item OAK_PLANKS = item("oak_planks");
    public static final Item REDSTONE = item("redstone");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250)));

    private Items() {
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
