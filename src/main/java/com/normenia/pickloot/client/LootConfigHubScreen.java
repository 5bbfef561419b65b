package com.normenia.pickloot.client;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Mod Menu's config screen: one button for each editor that has no other way in. Each editor
 * opens with this hub as its parent, so closing it comes back here.
 */
final class LootConfigHubScreen extends Screen {
    private static final List<Editor> EDITORS = List.of(
            new Editor("screen.pickloot.open_settings", BasicConfigScreen::new),
            new Editor("screen.pickloot.layout.title", HudLayoutScreen::new),
            new Editor("pickloot.configuration.title", HudColorScreen::new),
            new Editor("screen.pickloot.rarity.title", CustomRarityScreen::new),
            new Editor("screen.pickloot.crops.title", CustomCropScreen::new));
    private final Screen parent;

    LootConfigHubScreen(Screen parent) {
        super(Component.translatable("screen.pickloot.hub.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The same column as CustomRarityScreen: at most 260 px wide, 20 px margins when narrow.
        int buttonWidth = Math.min(260, this.width - 40);
        int x = (this.width - buttonWidth) / 2;
        int y = height / 2 - 60;
        // Each label is the title key of the screen it opens.
        for (int index = 0; index < EDITORS.size(); index++) {
            Editor editor = EDITORS.get(index);
            addRenderableWidget(Button.builder(
                    Component.translatable(editor.titleKey()),
                    button -> open(editor.screen().apply(this))
            ).bounds(x, y + index * 25, buttonWidth, 20).build());
        }
        // The extra gap separates Done from the editors, as in CustomRarityScreen.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(x, y + 134, buttonWidth, 20)
                .build());
    }

    private static void open(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, height / 2 - 88, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Returns straight to the parent; the editors save their own changes.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private record Editor(String titleKey, Function<Screen, Screen> screen) {
    }
}
