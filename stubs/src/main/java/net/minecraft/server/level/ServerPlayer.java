// Stand-in for Minecraft's ServerPlayer: stats and the overlay messages the server sent it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final StatsCounter stats = new StatsCounter();
    private final List<Component> overlayMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.setValue(stat, stats.getValue(stat) + amount);
    }

    public StatsCounter getStats() {
        return stats;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** Host side: the overlay messages sent to this player, oldest first. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }
}
