/*
 * Extends the player's inventory screen with a side panel that edits the loot filter: a toggle
 * button for the filter and two rows of eight icons showing the whitelist and the blacklist. Left,
 * right or middle clicking an item in a slot sets its rule to whitelist, blacklist or default, and
 * clicking an icon in a row resets that item to default. Each change is written to LootFilter and
 * followed by LootState.requestRefresh. init computes the panel position once, and drawing, clicks
 * and scrolling all measure from that same panelX and panelY. applyExternalItem applies the same
 * click rules to an item from elsewhere, and closeEditor returns to the parent screen.
 */
package com.normenia.pickloot.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Inventory with a separate whitelist/blacklist filter panel. */
public final class FilterInventoryScreen extends InventoryScreen {
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 166;
    private static final int ICONS_PER_PAGE = 8;
    /**
     * Each icon cell is 18 pixels wide plus a 1-pixel gap, so a row spans 8 * 19 = 152 pixels.
     */
    private static final int ICON_STEP = 19;

    private int panelX;
    private int panelY;
    /**
     * Index of the first list entry shown in each row; it is clamped every frame and changed by
     * scrolling.
     */
    private int whitelistOffset;
    private int blacklistOffset;
    private Button toggleButton;
    private final Screen parent;

    public FilterInventoryScreen(Player player, Screen parent) {
        super(player);
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Keep the filter editor outside the inventory sprite when there is room on either side.
        int rightSpace = width - (leftPos + imageWidth);
        int leftSpace = leftPos;
        // Prefers the right side, then the left, and otherwise overlaps the inventory at the
        // window's right edge. For example, with width 480, leftPos 152 and imageWidth 176, both
        // sides have 152 pixels, fewer than 184, so panelX = 480 - 180 = 300.
        if (rightSpace >= PANEL_WIDTH + 8) panelX = leftPos + imageWidth + 6;
        else if (leftSpace >= PANEL_WIDTH + 8) panelX = leftPos - PANEL_WIDTH - 6;
        else panelX = Math.max(4, width - PANEL_WIDTH - 4);
        // Top-aligned with the inventory but pulled up so the panel fits, and never above y = 4.
        panelY = Math.max(4, Math.min(topPos, height - PANEL_HEIGHT - 4));
        // addWidget registers the button for input without drawing it, so renderPanel can draw it
        // after the panel background and keep it on top.
        toggleButton = addWidget(Button.builder(toggleLabel(), button -> {
            LootFilter.INSTANCE.toggle();
            LootState.INSTANCE.requestRefresh();
            button.setMessage(toggleLabel());
        }).bounds(panelX + 8, panelY + 18, 160, 20).build());
    }

    @Override
    public void containerTick() {
        // Skips the inventory's per-tick update.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float partialTick) {
        // The panel is drawn after the inventory so it covers any overlap.
        super.extractRenderState(graphics, mx, my, partialTick);
        renderPanel(graphics, mx, my);
    }

    private void renderPanel(GuiGraphicsExtractor graphics, int mx, int my) {
        graphics.fill(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT, 0xE6111824);
        graphics.fill(panelX + 1, panelY + 1, panelX + PANEL_WIDTH - 1, panelY + 2, 0xFF8DDCFF);
        graphics.outline(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xFF52627A);
        drawCenteredFitted(graphics, Component.translatable("screen.pickloot.filter.title"), panelY + 6, 0xFFFFFFFF);
        toggleButton.extractRenderState(graphics, mx, my, 0f);
        drawCenteredFitted(graphics, Component.translatable("screen.pickloot.filter.instructions.left_right"), panelY + 43, 0xFFCED8E8);
        drawCenteredFitted(graphics, Component.translatable("screen.pickloot.filter.instructions.middle"), panelY + 54, 0xFF9EABC0);

        List<Identifier> whitelist = LootFilter.INSTANCE.whitelist();
        List<Identifier> blacklist = LootFilter.INSTANCE.blacklist();
        // The lists can shrink after a removal, so offsets are re-clamped before drawing to keep
        // the rows from running past the end.
        whitelistOffset = clampOffset(whitelistOffset, whitelist.size());
        blacklistOffset = clampOffset(blacklistOffset, blacklist.size());
        graphics.text(font, Component.translatable("screen.pickloot.filter.whitelist", whitelist.size()), panelX + 8, panelY + 69, 0xFF8CFF9B, false);
        renderItemRow(graphics, whitelist, whitelistOffset, 82, mx, my);
        graphics.text(font, Component.translatable("screen.pickloot.filter.blacklist", blacklist.size()), panelX + 8, panelY + 114, 0xFFFF8A8A, false);
        renderItemRow(graphics, blacklist, blacklistOffset, 127, mx, my);
        drawCenteredFitted(graphics, Component.translatable("screen.pickloot.filter.scroll_hint"), panelY + 151, 0xFF76849A);
    }

    private void renderItemRow(GuiGraphicsExtractor graphics, List<Identifier> ids, int offset, int yOffset, int mx, int my) {
        for (int i = 0; i < ICONS_PER_PAGE; i++) {
            int x = panelX + 9 + i * ICON_STEP;
            int y = panelY + yOffset;
            // Every cell gets a background, including empty ones, so the row always shows eight
            // boxes.
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0x9A202A3A);
            int idIndex = offset + i;
            if (idIndex >= ids.size()) continue;
            // An identifier missing from the item registry leaves its cell blank instead of
            // failing.
            var stack = BuiltInRegistries.ITEM.getOptional(ids.get(idIndex)).map(ItemStack::new);
            if (stack.isEmpty()) continue;
            graphics.item(stack.get(), x, y);
            if (inside(mx, my, x - 1, y - 1, 18, 18)) {
                graphics.setTooltipForNextFrame(font, stack.get(), mx, my);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
        double mx = input.x(), my = input.y();
        int button = input.button();
        // Row icons are checked first, so a click on an icon removes it rather than reaching the
        // toggle button.
        if (removeListedItem(mx, my, 82, LootFilter.INSTANCE.whitelist(), whitelistOffset)
                || removeListedItem(mx, my, 127, LootFilter.INSTANCE.blacklist(), blacklistOffset)) return true;
        // The rest of the panel takes the click too: only its toggle button may act on it, never
        // a slot that the panel covers in a narrow window.
        if (inside(mx, my, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT)) {
            toggleButton.mouseClicked(input, doubleClick);
            return true;
        }

        Slot slot = hoveredSlot;
        // A handled rule click returns before super, so the item is not picked up; other buttons
        // and empty slots fall through to normal inventory handling.
        if (slot != null && slot.hasItem() && applyItemRule(slot.getItem(), button)) return true;
        return super.mouseClicked(input, doubleClick);
    }

    /** Applies an item from outside the inventory with the same rules as slot clicks. */
    public boolean applyExternalItem(ItemStack stack, int mouseButton) {
        return applyItemRule(stack, mouseButton);
    }

    /** Returns to the screen that opened this editor. */
    public void closeEditor() {
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    private boolean applyItemRule(ItemStack stack, int mouseButton) {
        LootFilter.Rule rule = switch (mouseButton) {
            case 0 -> LootFilter.Rule.WHITELIST;
            case 1 -> LootFilter.Rule.BLACKLIST;
            case 2 -> LootFilter.Rule.DEFAULT;
            default -> null;
        };
        // Any button other than 0 to 2, or an empty stack, leaves the filter untouched and returns
        // false.
        if (rule == null || stack.isEmpty()) return false;

        LootFilter.INSTANCE.setRule(stack, rule);
        LootState.INSTANCE.requestRefresh();
        return true;
    }

    private boolean removeListedItem(double mx, double my, int yOffset, List<Identifier> ids, int offset) {
        int y = panelY + yOffset;
        // The hit area starts one pixel left of the first icon and is 152 wide by 18 tall.
        if (!inside(mx, my, panelX + 9 - 1, y - 1, ICONS_PER_PAGE * ICON_STEP, 18)) return false;
        // Example: with offset 3 and a click 40 pixels right of the first icon's left edge, 40 /
        // 19 = 2, so entry 5 is picked.
        int slot = (int) ((mx - (panelX + 9)) / ICON_STEP) + offset;
        // Clicks past the list's end return false, so mouseClicked then consumes them as a plain
        // panel click.
        if (slot < offset || slot >= ids.size()) return false;
        // The refresh and the consumed click happen even when the identifier no longer resolves to
        // an item.
        BuiltInRegistries.ITEM.getOptional(ids.get(slot))
                .ifPresent(item -> LootFilter.INSTANCE.setRule(new ItemStack(item), LootFilter.Rule.DEFAULT));
        LootState.INSTANCE.requestRefresh();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // The whitelist band runs from panelY + 65 to + 110 and covers its label and row; the
        // blacklist band runs from + 110 to + 151.
        if (inside(mx, my, panelX, panelY + 65, PANEL_WIDTH, 45)) {
            whitelistOffset = scrollOffset(whitelistOffset, LootFilter.INSTANCE.whitelist().size(), scrollY);
            return true;
        }
        if (inside(mx, my, panelX, panelY + 110, PANEL_WIDTH, 41)) {
            blacklistOffset = scrollOffset(blacklistOffset, LootFilter.INSTANCE.blacklist().size(), scrollY);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    /** Screen area covered by the filter panel. */
    public Rect2i filterPanelBounds() {
        return new Rect2i(panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
    }

    private Component toggleLabel() {
        return Component.translatable(LootFilter.INSTANCE.enabled()
                ? "screen.pickloot.filter.enabled"
                : "screen.pickloot.filter.disabled");
    }

    private void drawCenteredFitted(GuiGraphicsExtractor graphics, Component text, int y, int color) {
        String fitted = font.plainSubstrByWidth(text.getString(), PANEL_WIDTH - 12);
        graphics.centeredText(font, fitted, panelX + PANEL_WIDTH / 2, y, color);
    }

    /**
     * Moves one entry per scroll event, whatever the delta's size; a negative delta scrolls
     * forward. With 10 entries the offset stays between 0 and 2.
     */
    private static int scrollOffset(int current, int size, double delta) {
        if (delta == 0d) return current;
        int next = current + (delta < 0d ? 1 : -1);
        return Math.max(0, Math.min(Math.max(0, size - ICONS_PER_PAGE), next));
    }

    private static int clampOffset(int current, int size) {
        return Math.max(0, Math.min(Math.max(0, size - ICONS_PER_PAGE), current));
    }

    /**
     * Half-open bounds, so a point on the right or bottom edge lies outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int width, int height) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }
}
