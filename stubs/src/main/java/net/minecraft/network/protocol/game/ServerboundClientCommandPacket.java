// Stand-in for Minecraft's ServerboundClientCommandPacket: a client's request such as its stats.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundClientCommandPacket(Action action) implements Packet {
    public enum Action {
        PERFORM_RESPAWN, REQUEST_STATS
    }
}
