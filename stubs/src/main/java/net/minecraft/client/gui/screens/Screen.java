// Stand-in for Minecraft's Screen: holds its widgets, draws them, and hands mouse and keyboard
// input to them. The host calls init(width, height) when the screen opens, then each frame
// extractBackground and extractRenderState, and tick() each client tick.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static final int KEY_ESCAPE = 256;

    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    protected final Component title;
    /** Every widget that takes input, in the order added. */
    private final List<AbstractWidget> children = new ArrayList<>();
    /** The widgets drawn by extractRenderState, in the order added. */
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    /** The widget that took the last click; it gets the drag and release of that button. */
    private AbstractWidget dragged;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Host entry point: sets the screen up at the given GUI size and builds its widgets. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    /** Drops every widget and the focus, then builds the widgets again through init(). */
    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        focused = null;
        dragged = null;
        init();
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Adds a widget that takes input; the screen does not draw it. */
    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** Every widget that takes input, drawn or not, in the order added. */
    public List<AbstractWidget> widgets() {
        return Collections.unmodifiableList(children);
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Called by the host when this screen is replaced or closed. */
    public void removed() {
    }

    /** A dim fill over the whole screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    /** Draws the widgets added with addRenderableWidget, in the order added. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Gives the click to the first widget that takes it, which then has the focus and gets the
     * drag and release; a click no widget takes clears the focus.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : children) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                dragged = widget;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        AbstractWidget widget = dragged;
        dragged = null;
        return widget != null && widget.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return dragged != null && dragged.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Escape (256) closes the screen through onClose(); other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }
}
