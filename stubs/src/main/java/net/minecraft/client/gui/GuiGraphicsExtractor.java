// Stand-in for Minecraft's GuiGraphicsExtractor: paints nothing; it records every draw call of a
// frame, in order, with its screen box after the pose transform, for a host or test to read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public enum Kind { TEXT, FILL, GRADIENT, OUTLINE, ITEM, ITEM_LABEL, SPRITE, SCISSOR, END_SCISSOR, NEXT_STRATUM, TOOLTIP }

    /**
     * One draw call. The box (x, y, width, height) is in screen pixels after the pose transform;
     * under a rotation it is the bounding box of the transformed corners. text is the plain text
     * (TEXT, ITEM_LABEL), the item's name (ITEM, TOOLTIP), the sprite id (SPRITE), or null. color is
     * ARGB; bottomColor is the lower colour of a GRADIENT and equals color for every other kind.
     */
    public record Drawn(Kind kind, String text, int x, int y, int width, int height, int color, int bottomColor) {
        /**
         * False when the call puts nothing on screen: its colour alpha is 0 (both colours for a
         * gradient), it drew an empty stack or no count label, or it is a scissor or stratum marker.
         */
        public boolean visible() {
            return (color >>> 24) != 0 || (bottomColor >>> 24) != 0;
        }
    }

    private static final int OPAQUE_WHITE = 0xFFFFFFFF;

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<Drawn> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Every call so far, invisible ones included (see Drawn.visible), in call order.
     */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /**
     * The readable text of the frame in call order: each visible TEXT, ITEM (the item's name) and
     * ITEM_LABEL entry. Invisible entries and tooltips are left out.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn entry : drawn) {
            boolean readable = entry.kind() == Kind.TEXT || entry.kind() == Kind.ITEM || entry.kind() == Kind.ITEM_LABEL;
            if (readable && entry.visible()) {
                texts.add(entry.text());
            }
        }
        return texts;
    }

    // The shadow flag is accepted and not recorded.
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(Kind.TEXT, text, x, y, x + font.width(text), y + font.lineHeight, color, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.plainText(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, false);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, false);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, false);
    }

    public void centeredText(Font font, String text, int centreX, int y, int color) {
        text(font, text, centreX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centreX, int y, int color) {
        centeredText(font, text.getString(), centreX, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record(Kind.FILL, null, x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        record(Kind.GRADIENT, null, x1, y1, x2, y2, topColor, bottomColor);
    }

    public void outline(int x, int y, int width, int height, int color) {
        record(Kind.OUTLINE, null, x, y, x + width, y + height, color, color);
    }

    /** An empty stack is recorded with no name and colour 0. */
    public void item(ItemStack stack, int x, int y) {
        int color = stack.isEmpty() ? 0 : OPAQUE_WHITE;
        record(Kind.ITEM, itemName(stack), x, y, x + 16, y + 16, color, color);
    }

    /**
     * The count label is right-aligned to the 16 px item and sits on its bottom edge. Without a
     * label, the count is shown when above 1. No label or an empty stack is recorded as "" with
     * colour 0.
     */
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countLabel) {
        String label = countLabel != null ? countLabel : stack.getCount() > 1 ? Integer.toString(stack.getCount()) : "";
        if (stack.isEmpty() || label.isEmpty()) {
            record(Kind.ITEM_LABEL, "", x + 16, y + 16, x + 16, y + 16, 0, 0);
            return;
        }
        int left = x + 17 - font.width(label);
        int top = y + 17 - font.lineHeight;
        record(Kind.ITEM_LABEL, label, left, top, x + 17, y + 17, OPAQUE_WHITE, OPAQUE_WHITE);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, OPAQUE_WHITE);
    }

    /** The alpha (clamped to 0..1) becomes the alpha byte of a white tint. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
        int alphaByte = Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f);
        blitSprite(pipeline, sprite, x, y, width, height, alphaByte << 24 | 0x00FFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        record(Kind.SPRITE, sprite.toString(), x, y, x + width, y + height, color, color);
    }

    /** The rectangle is transformed by the current pose; scissors nest. Recorded with colour 0. */
    public void enableScissor(int left, int top, int right, int bottom) {
        scissors.push(record(Kind.SCISSOR, null, left, top, right, bottom, 0, 0));
    }

    /** Ends the innermost scissor; recorded with that scissor's box. */
    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("disableScissor without enableScissor");
        }
        Drawn scissor = scissors.pop();
        drawn.add(new Drawn(Kind.END_SCISSOR, null, scissor.x(), scissor.y(), scissor.width(), scissor.height(), 0, 0));
    }

    /** Later draws go above earlier ones; recorded as a marker with colour 0. */
    public void nextStratum() {
        drawn.add(new Drawn(Kind.NEXT_STRATUM, null, 0, 0, 0, 0, 0, 0));
    }

    /** Recorded where it is asked for, as a point at the given position. */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        int color = stack.isEmpty() ? 0 : OPAQUE_WHITE;
        record(Kind.TOOLTIP, itemName(stack), x, y, x, y, color, color);
    }

    private static String itemName(ItemStack stack) {
        return stack.isEmpty() ? "" : stack.getHoverName().getString();
    }

    private Drawn record(Kind kind, String text, float x1, float y1, float x2, float y2, int color, int bottomColor) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (float[] corner : new float[][] {{x1, y1}, {x2, y1}, {x1, y2}, {x2, y2}}) {
            Vector2f point = pose.transformPosition(corner[0], corner[1], new Vector2f());
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        int left = Math.round(minX);
        int top = Math.round(minY);
        int right = Math.round(maxX);
        int bottom = Math.round(maxY);
        Drawn entry = new Drawn(kind, text, left, top, right - left, bottom - top, color, bottomColor);
        drawn.add(entry);
        return entry;
    }
}
