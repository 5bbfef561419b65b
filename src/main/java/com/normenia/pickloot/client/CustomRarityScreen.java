/*
 * Shows the rarity file's path with buttons that open the file, open its folder, reload it, or go
 * back to the parent screen. A reload asks LootRarityRegistry to load the file now, requests a
 * loot refresh only when that succeeds, and keeps the outcome so the status line is drawn green or
 * red. The status line stays hidden until the first reload because it starts empty.
 */
package com.normenia.pickloot.client;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

final class CustomRarityScreen extends Screen {
    private final Screen parent;
    private Component status = Component.empty();
    private boolean reloadSucceeded;

    CustomRarityScreen(Screen parent) {
        super(Component.translatable("screen.pickloot.rarity.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Buttons are at most 260 wide and keep a 20-pixel margin on each side of narrow windows.
        int buttonWidth = Math.min(260, this.width - 40);
        int x = (this.width - buttonWidth) / 2;
        // The three action buttons are stacked 25 pixels apart starting 35 above center; Done sits
        // at +84, leaving a larger gap.
        int y = height / 2 - 35;
        addRenderableWidget(Button.builder(
                Component.translatable("screen.pickloot.rarity.open_file"),
                button -> Util.getPlatform().openFile(LootRarityRegistry.filePath().toFile())
        ).bounds(x, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("screen.pickloot.rarity.open_folder"),
                button -> Util.getPlatform().openFile(LootRarityRegistry.filePath().getParent().toFile())
        ).bounds(x, y + 25, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("screen.pickloot.rarity.reload"),
                button -> reload()
        ).bounds(x, y + 50, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(x, y + 84, buttonWidth, 20)
                .build());
    }

    private void reload() {
        // reloadSucceeded and status are always set together, so the color always matches the
        // message shown.
        boolean loaded = LootRarityRegistry.INSTANCE.reloadNow();
        if (loaded) LootState.INSTANCE.requestRefresh();
        reloadSucceeded = loaded;
        status = Component.translatable(loaded
                ? "screen.pickloot.rarity.reload_success"
                : "screen.pickloot.rarity.reload_failed");
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 88, 0xFFFFFFFF);
        graphics.centeredText(font, Component.translatable("screen.pickloot.rarity.hint"),
                width / 2, height / 2 - 72, 0xFFAAB6C8);
        Path path = LootRarityRegistry.filePath();
        // Long paths are cut to the window width minus 40 pixels, but never to less than 80.
        String displayedPath = font.plainSubstrByWidth(path.toString(), Math.max(80, width - 40));
        graphics.centeredText(font, displayedPath, width / 2, height / 2 - 57, 0xFF7F8EA3);
        if (!status.getString().isEmpty()) {
            graphics.centeredText(font, status, width / 2, height / 2 + 58,
                    reloadSucceeded ? 0xFF7FE38D : 0xFFFF7777);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Goes straight back to the parent: reloads are applied as they happen, so nothing is
        // pending here.
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
