// Stand-in for Minecraft's KeyboardHandler: a key event goes to the open screen, or else to the key
// mappings. The mod's mixins run at the head of keyPress.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import standin.Mixins;

public class KeyboardHandler {
    /** Action 1 is a press, 0 a release and 2 a repeat, as GLFW reports them. */
    public void keyPress(long window, int action, KeyEvent event) {
        if (Mixins.head(this, "keyPress", window, action, event)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (window != minecraft.getWindow().handle()) {
            return;
        }
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(event.key());
        Screen screen = minecraft.gui.screen();
        if (action == 0) {
            KeyMapping.set(key, false);
        } else if (screen != null) {
            screen.keyPressed(event);
        } else {
            KeyMapping.set(key, true);
            if (action == 1) {
                KeyMapping.click(key);
            }
        }
    }
}
