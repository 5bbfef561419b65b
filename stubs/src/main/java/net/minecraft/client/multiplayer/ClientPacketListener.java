// Stand-in for Minecraft's ClientPacketListener: the client's connection, which hands each packet
// to the stand-in host's server side.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public final class ClientPacketListener {
    private final Consumer<Packet> server;

    public ClientPacketListener(Consumer<Packet> server) {
        this.server = server;
    }

    public void send(Packet packet) {
        server.accept(packet);
    }
}
