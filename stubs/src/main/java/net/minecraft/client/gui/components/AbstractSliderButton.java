// Stand-in for Minecraft's AbstractSliderButton: a click or drag sets the value (0..1) from the
// mouse x across the widget, then calls applyValue and updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** The left edge is 0 and the right edge 1; positions outside are clamped. */
    private void setValueFromMouse(double mouseX) {
        value = Math.max(0.0, Math.min(1.0, (mouseX - getX()) / getWidth()));
        applyValue();
        updateMessage();
    }

    /** The track fill, the handle at the value, and the message. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + getWidth(), y + getHeight(), 0xFF3A3A3A);
        int handleX = x + (int) Math.round(value * (getWidth() - HANDLE_WIDTH));
        graphics.fill(handleX, y, handleX + HANDLE_WIDTH, y + getHeight(), active ? 0xFFC0C0C0 : 0xFF707070);
        drawMessage(graphics, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
