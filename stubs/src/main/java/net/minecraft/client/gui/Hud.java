// Stand-in for Minecraft's in-game HUD state: the overlay message and whether the HUD is hidden.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Hud {
    private Component overlayMessage;
    private boolean hidden;

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public Component overlayMessage() {
        return overlayMessage;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
