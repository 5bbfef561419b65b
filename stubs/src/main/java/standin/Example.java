// The README's example: the stand-in host with the mod loaded from fabric.mod.json, one player,
// ground items of two kinds and a mature wheat crop on farmland within reach; some ticks, then the
// pick-selected key and the pick-all key. Prints what the HUD drew and the player's inventory
// after each step.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws InterruptedException {
        Host host = Host.start();
        host.join(0.5, 64, 0.5);
        // Looking down, so the first-person HUD shows.
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        host.setBlock(new BlockPos(0, 63, -1), Blocks.FARMLAND.defaultBlockState());
        host.setBlock(new BlockPos(0, 64, -1), ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        host.spawnItem(new ItemStack(Items.DIAMOND, 2), 1.4, 64, 1.2);
        host.spawnItem(new ItemStack(Items.DIAMOND, 1), 1.6, 64, 1.0);
        host.spawnItem(new ItemStack(Items.OAK_PLANKS, 5), -0.7, 64, 1.5);

        show(host, "After the first ticks");
        host.tapKey(InputConstants.KEY_G);
        show(host, "After the pick-selected key (G)");
        host.tapKey(InputConstants.KEY_H);
        show(host, "After the pick-all key (H)");
    }

    /** Runs ticks with frames between them, as the game does; the HUD fades in over real time. */
    private static void show(Host host, String step) throws InterruptedException {
        GuiGraphicsExtractor frame = host.frame();
        for (int tick = 0; tick < 20; tick++) {
            host.tick();
            Thread.sleep(30);
            frame = host.frame();
        }
        System.out.println("== " + step);
        System.out.println("HUD: " + String.join(" | ", frame.texts()));
        ServerPlayer player = host.serverPlayer;
        StringBuilder inventory = new StringBuilder();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                inventory.append(inventory.isEmpty() ? "" : ", ").append(stack);
            }
        }
        System.out.println("Inventory: " + (inventory.isEmpty() ? "empty" : inventory));
        System.out.println("Wheat crop: " + host.serverLevel.getBlockState(new BlockPos(0, 64, -1)));
    }
}
