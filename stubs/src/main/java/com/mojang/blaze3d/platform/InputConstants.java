// Stand-in for Mojang's InputConstants: GLFW key codes and the keys built from them.
package com.mojang.blaze3d.platform;

import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_E = 69;
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_V = 86;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LALT = 342;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Map<Integer, String> NAMES = Map.of(-1, "key.keyboard.unknown",
            KEY_ESCAPE, "key.keyboard.escape", KEY_LSHIFT, "key.keyboard.left.shift", KEY_LALT, "key.keyboard.left.alt");

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        /** Letters and digits show as themselves, other keys by their translated name. */
        public Component getDisplayName() {
            boolean printable = (value >= 'A' && value <= 'Z') || (value >= '0' && value <= '9');
            // Keys that are not letters, digits or one of the four in NAMES all show the unknown
            // key's name in this stub, whereas Minecraft names every key it defines.
            return printable ? Component.literal(String.valueOf((char) value))
                    : Component.translatable(NAMES.getOrDefault(value, "key.keyboard.unknown"));
        }
    }
}
