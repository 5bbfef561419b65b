// Stand-in for Minecraft's Slot: one inventory index shown at (x, y) inside a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Inventory container;
    private final int slot;
    /** Position relative to the container screen's leftPos and topPos. */
    public final int x;
    public final int y;

    public Slot(Inventory container, int index, int x, int y) {
        this.container = container;
        this.slot = index;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }
}
