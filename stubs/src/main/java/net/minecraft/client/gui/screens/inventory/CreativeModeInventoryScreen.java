// Stand-in for Minecraft's CreativeModeInventoryScreen: no item tabs, only the player's 36
// inventory slots in the inventory grid; deliberately not an InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(new InventoryMenu(player.getInventory()), Component.translatable("itemGroup.inventory"));
    }
}
