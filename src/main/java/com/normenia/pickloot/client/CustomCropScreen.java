/*
 * Shows a small screen for the custom crop file kept by CustomCropRegistry. Its buttons open the
 * file or its folder with the platform opener, reload the file, or return to the parent screen.
 * The render pass prints the title, a hint, the file path and the result of the last reload. A
 * successful reload also asks LootState to refresh. status and reloadSucceeded both persist until
 * the next reload, so the message and its colour stay in step.
 */
package com.normenia.pickloot.client;

import com.normenia.pickloot.harvest.CustomCropRegistry;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

final class CustomCropScreen extends Screen {

    private final Screen parent;
    private Component status = Component.empty();
    private boolean reloadSucceeded;

    CustomCropScreen(Screen parent) {
        super(Component.translatable("screen.pickloot.crops.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Buttons are at most 260 wide and keep a 20-pixel margin on each side in narrow windows;
        // for example, a window 200 wide gives 160-wide buttons at x 20. Vertical offsets are
        // measured from the screen centre, like the text rows in extractRenderState.
        final int buttonWidth = Math.min(260, this.width - 40);
        final int x = (this.width - buttonWidth) / 2;
        final int y = this.height / 2 - 35;
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.pickloot.crops.open_file"),
                        button -> Util.getPlatform().openFile(CustomCropRegistry.filePath().toFile())
                )
                .bounds(x, y, buttonWidth, 20)
                .build());
        // Opens the directory that holds the crop file rather than the file itself.
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.pickloot.crops.open_folder"),
                        button -> Util.getPlatform().openFile(
                                CustomCropRegistry.filePath().getParent().toFile()
                        )
                )
                .bounds(x, y + 25, buttonWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.pickloot.crops.reload"),
                        button -> reload()
                )
                .bounds(x, y + 50, buttonWidth, 20)
                .build());
        // Done goes through onClose, which puts the parent screen back.
        this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.done"),
                        button -> onClose()
                )
                .bounds(x, y + 84, buttonWidth, 20)
                .build());
    }

    private void reload() {
        // A refresh is requested only on success, so a failed reload leaves the loot view as it
        // was. status is updated in both cases.
        reloadSucceeded = CustomCropRegistry.reloadNow();
        if (reloadSucceeded) LootState.INSTANCE.requestRefresh();
        status = Component.translatable(
                reloadSucceeded
                        ? "screen.pickloot.crops.reload_success"
                        : "screen.pickloot.crops.reload_failed"
        );
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Ne pas dessiner l'arrière-plan du menu.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(
                this.font,
                this.title,
                this.width / 2,
                this.height / 2 - 88,
                0xFFFFFFFF
        );
        graphics.centeredText(
                this.font,
                Component.translatable("screen.pickloot.crops.hint"),
                this.width / 2,
                this.height / 2 - 72,
                0xFFAAB6C8
        );
        // The path is cut to the window width minus 40, but to no less than 80 pixels, so a long
        // path loses its end instead of running off the screen.
        final Path path = CustomCropRegistry.filePath();
        final String visiblePath = this.font.plainSubstrByWidth(
                path.toString(),
                Math.max(80, this.width - 40)
        );
        graphics.centeredText(
                this.font,
                visiblePath,
                this.width / 2,
                this.height / 2 - 57,
                0xFF7F8EA3
        );
        // status starts empty, so no line is drawn until the first reload; it is green after a
        // success and red after a failure.
        if (!status.getString().isEmpty()) {
            graphics.centeredText(
                    this.font,
                    status,
                    this.width / 2,
                    this.height / 2 + 58,
                    reloadSucceeded ? 0xFF7FE38D : 0xFFFF7777
            );
        }
        // The superclass call draws the buttons after the text rows above.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Goes back to the screen passed to the constructor rather than closing all screens.
        Minecraft.getInstance().gui.setScreen(parent);
    }
}
