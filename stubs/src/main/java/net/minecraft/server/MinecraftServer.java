// Stand-in for Minecraft's MinecraftServer: the tick loop of the stand-in host's integrated server.
// Each tick advances the clock, ticks entities, lets each player touch the items it stands in, as
// the game's player tick does, and then fires the end-of-tick event.
package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

public class MinecraftServer {
    private final ServerLevel level;
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(ServerLevel level) {
        this.level = level;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task at once: the stand-in host has one thread for both sides. */
    public void execute(Runnable task) {
        task.run();
    }

    public void tickServer() {
        tickCount++;
        level.data().tick();
        for (Entity entity : level.entities()) {
            entity.tick();
        }
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            if (player.isAlive() && !player.isSpectator()) {
                for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(1.0, 0.5, 1.0),
                        candidate -> true)) {
                    item.playerTouch(player);
                }
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
