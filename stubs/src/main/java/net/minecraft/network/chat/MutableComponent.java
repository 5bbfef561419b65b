// Stand-in for Minecraft's MutableComponent: a literal or translatable text with appended parts;
// equal when its content is equal.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/**
 * No style is kept, so equality here compares only content and siblings, whereas the game's
 * MutableComponent also compares style and offers styling methods.
 */
public final class MutableComponent implements Component {
    /** %s, %d, positional %1$s / %1$d, and %% for a literal percent sign. */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling));
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : format(Language.getInstance().getOrDefault(key)));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** A placeholder without a matching argument is kept as written. */
    private String format(String template) {
        Matcher matcher = FORMAT.matcher(template);
        StringBuilder out = new StringBuilder();
        int last = 0;
        int next = 0;
        while (matcher.find()) {
            out.append(template, last, matcher.start());
            last = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            // Here %d takes the next argument just as %s does, though the game's translation
            // formatting accepts only %s and %%.
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            out.append(index >= 0 && index < args.length ? argument(args[index]) : matcher.group());
        }
        return out.append(template, last, template.length()).toString();
    }

    private static String argument(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that
                && Objects.equals(literal, that.literal)
                && Objects.equals(key, that.key)
                && Arrays.equals(args, that.args)
                && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        String base = literal != null
                ? "literal{" + literal + "}"
                : "translatable{" + key + (args.length == 0 ? "" : ", " + Arrays.toString(args)) + "}";
        return siblings.isEmpty() ? base : base + siblings;
    }
}
