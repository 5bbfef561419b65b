// Stand-in for Minecraft's ClientLevel: the client's view of the stand-in world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Data data) {
        super(data);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
