// Stand-in for Minecraft's AbstractWidget: a rectangle with a message that draws a fill and its
// text, and takes left clicks inside it while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Half-open: the right and bottom edges are outside. */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Takes a left click inside the widget while it is active. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event.x(), event.y());
        return true;
    }

    /** Sent by the screen to the widget that took the click, while the left button is held. */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active || event.button() != 0) {
            return false;
        }
        onDrag(event.x(), event.y());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(char character) {
        return false;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY) {
    }

    /** A fill (lighter when hovered, dark when inactive) and the message, centred and cut to fit. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int background = !active ? 0xFF2A2A2A : isMouseOver(mouseX, mouseY) ? 0xFF6A7A9A : 0xFF4A4A4A;
        graphics.fill(x, y, x + width, y + height, background);
        drawMessage(graphics, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    protected void drawMessage(GuiGraphicsExtractor graphics, int color) {
        var font = Minecraft.getInstance().font;
        String text = font.plainSubstrByWidth(message.getString(), width - 8);
        graphics.centeredText(font, text, x + width / 2, y + (height - 8) / 2, color);
    }
}
