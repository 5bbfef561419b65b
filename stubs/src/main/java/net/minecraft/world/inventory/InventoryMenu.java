// Stand-in for Minecraft's InventoryMenu: the player's 36 inventory slots laid out like the
// inventory grid (main rows 9..35, then the hotbar 0..8); no crafting grid, armour or offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slots.add(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            slots.add(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }
}
