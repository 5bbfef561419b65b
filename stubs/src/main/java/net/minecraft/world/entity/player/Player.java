// Stand-in for Minecraft's Player: inventory, game mode flags, stats and hand swing.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Game mode is two flags the host sets, and swing only counts calls instead of starting the arm
 * animation.
 */
public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    private boolean creative;
    private boolean spectator;
    private int swings;

    protected Player(Level level) {
        super(level, 0.6F, 1.8F);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isSpectator() {
        return spectator;
    }

    /** Host side: the player's game mode. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public boolean mayInteract(Level level, BlockPos pos) {
        return level.mayInteract(this, pos);
    }

    public void swing(InteractionHand hand) {
        swings++;
    }

    /** Host side: how often the hand swung. */
    public int swings() {
        return swings;
    }

    public void awardStat(Stat<?> stat, int amount) {
    }
}
