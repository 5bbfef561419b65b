// Stand-in for Minecraft's ItemEntity: a stack lying on the ground. Touch pickup works as the
// game's: on the server, with no pickup delay, the stack goes into the player's inventory and the
// pickup is counted in the player's stats. The mod's mixins run at the head of playerTouch.
package net.minecraft.world.entity.item;

import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.Mixins;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    public void tick() {
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }

    public void playerTouch(Player player) {
        if (Mixins.head(this, "playerTouch", player)) {
            return;
        }
        if (level().isClientSide() || pickupDelay > 0 || !isAlive()) {
            return;
        }
        Item kind = item.getItem();
        int before = item.getCount();
        if (player.getInventory().add(item)) {
            int taken = before - item.getCount();
            if (item.isEmpty()) {
                discard();
            }
            player.awardStat(Stats.ITEM_PICKED_UP.get(kind), taken);
        }
    }
}
