// Stand-in for Minecraft's AbstractContainerScreen: a centred image with the menu's slots; a left
// click on a slot swaps its stack with the one carried on the cursor.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int leftPos;
    protected int topPos;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    /** The slot under the mouse at the last frame or click, or null. */
    protected Slot hoveredSlot;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    /** Centres the image on the screen. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The stack held on the cursor; EMPTY when nothing is. */
    public ItemStack carried() {
        return carried;
    }

    @Override
    public void tick() {
        containerTick();
    }

    public void containerTick() {
    }

    /** The dim fill, then the image as a grey panel. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    /** Slots with their items, the hovered slot's highlight, the widgets, then the carried stack. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = findSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
            if (slot.hasItem()) {
                graphics.item(slot.getItem(), x, y);
                graphics.itemDecorations(font, slot.getItem(), x, y, null);
            }
            if (slot == hoveredSlot) {
                graphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - 8, mouseY - 8);
            graphics.itemDecorations(font, carried, mouseX - 8, mouseY - 8, null);
        }
    }

    /** Widgets first; then a left click on a slot swaps its stack with the carried one. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        hoveredSlot = findSlot(event.x(), event.y());
        if (hoveredSlot == null || event.button() != 0) {
            return false;
        }
        ItemStack inSlot = hoveredSlot.getItem();
        hoveredSlot.set(carried);
        carried = inSlot;
        return true;
    }

    /** The slot whose 18 px cell (the 16 px item plus a 1 px border) holds the point, or null. */
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                return slot;
            }
        }
        return null;
    }
}
