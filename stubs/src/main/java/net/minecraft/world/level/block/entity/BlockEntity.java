// Stand-in for Minecraft's BlockEntity. The stand-in world keeps none, so lookups give null.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
