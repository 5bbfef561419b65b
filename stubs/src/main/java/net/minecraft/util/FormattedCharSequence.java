// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, carried as its plain
// string so a recorder can print it.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String plainText();
}
