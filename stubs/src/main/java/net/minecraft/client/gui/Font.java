// Stand-in for Minecraft's Font: fixed-width metrics (6 px per character, 9 px lines), no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return length(text) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.plainText());
    }

    /** Longest prefix of the text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        return length(text) <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Word wrap at spaces and line breaks; a word longer than a line is cut into line-sized pieces.
     * Always at least one line, and at least one character per line.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : paragraph.split(" ", -1)) {
                while (length(word) > perLine) {
                    if (line != null) {
                        addLine(lines, line);
                        line = null;
                    }
                    int cut = word.offsetByCodePoints(0, perLine);
                    addLine(lines, word.substring(0, cut));
                    word = word.substring(cut);
                }
                if (line == null) {
                    line = word;
                } else if (length(line) + 1 + length(word) <= perLine) {
                    line = line + " " + word;
                } else {
                    addLine(lines, line);
                    line = word;
                }
            }
            addLine(lines, line == null ? "" : line);
        }
        return lines;
    }

    private static void addLine(List<FormattedCharSequence> lines, String line) {
        lines.add(new Line(line));
    }

    private record Line(String plainText) implements FormattedCharSequence {
    }

    private static int length(String text) {
        return text.codePointCount(0, text.length());
    }
}
