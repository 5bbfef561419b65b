// Stand-in for Minecraft's LocalPlayer: the client's player and the stats the server last sent.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final StatsCounter stats = new StatsCounter();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    public StatsCounter getStats() {
        return stats;
    }
}
