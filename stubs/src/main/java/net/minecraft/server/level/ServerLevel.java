// Stand-in for Minecraft's ServerLevel: the server side of the stand-in world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(Data data) {
        super(data);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
