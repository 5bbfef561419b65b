// Stand-in for Minecraft's MouseHandler: buttons, wheel and movement go to the open screen; in
// the world the wheel moves the hotbar selection. The mod's mixins run at the head of onScroll and
// onButton.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import standin.Mixins;

public class MouseHandler {
    private double x;
    private double y;
    private MouseButtonInfo held;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    public void onMove(long window, double newX, double newY) {
        double dragX = newX - x;
        double dragY = newY - y;
        x = newX;
        y = newY;
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null && held != null) {
            screen.mouseDragged(new MouseButtonEvent(x, y, held), dragX, dragY);
        }
    }

    /** Action 1 is a press and 0 a release. */
    public void onButton(long window, MouseButtonInfo buttonInfo, int action) {
        if (Mixins.head(this, "onButton", window, buttonInfo, action)) {
            return;
        }
        Screen screen = Minecraft.getInstance().gui.screen();
        held = action == 1 ? buttonInfo : null;
        // With no screen open the press reaches no key mapping here, whereas Minecraft sets and
        // clicks the mappings bound to that mouse button.
        if (screen == null) {
            return;
        }
        if (action == 1) {
            // Always reports a single click; Minecraft passes true for a second press soon after
            // the first.
            screen.mouseClicked(new MouseButtonEvent(x, y, buttonInfo), false);
        } else {
            screen.mouseReleased(new MouseButtonEvent(x, y, buttonInfo));
        }
    }

    public void onScroll(long window, double horizontal, double vertical) {
        if (Mixins.head(this, "onScroll", window, horizontal, vertical)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(x, y, horizontal, vertical);
        } else if (minecraft.player != null && vertical != 0) {
            int slot = minecraft.player.getInventory().getSelectedSlot() - (int) Math.signum(vertical);
            minecraft.player.getInventory().setSelectedSlot(Math.floorMod(slot, 9));
        }
    }
}
