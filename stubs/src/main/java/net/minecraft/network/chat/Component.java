// Stand-in for Minecraft's Component: a text that is either literal or a translation key with
// arguments, resolved to a plain string through Language.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved, arguments filled in, appended parts added. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.literal(text);
    }

    static MutableComponent empty() {
        return MutableComponent.literal("");
    }
}
