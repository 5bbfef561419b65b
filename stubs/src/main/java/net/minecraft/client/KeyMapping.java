// Stand-in for Minecraft's KeyMapping: a named action bound to a key, with its queued presses and
// held state. Registered mappings receive the keyboard's presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private InputConstants.Key key;
    private int clickCount;
    private boolean down;

    /** The name and category are for the game's controls screen, which this stand-in has not. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = type.getOrCreate(keyCode);
    }

    /** Host side: adds the mapping to the game's options, as key mapping registration does. */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    /** Host side: a press of the key queues a click on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        REGISTERED.stream().filter(mapping -> mapping.key.equals(key)).forEach(mapping -> mapping.clickCount++);
    }

    public static void set(InputConstants.Key key, boolean down) {
        REGISTERED.stream().filter(mapping -> mapping.key.equals(key)).forEach(mapping -> mapping.down = down);
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean matches(KeyEvent event) {
        return key.type() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
