package com.normenia.pickloot.client;

import com.normenia.pickloot.harvest.CustomCropRegistry;

import java.nio.file.Path;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Lets the player open the custom crop file or its folder, and reload it without restarting.
 */
final class CustomCropScreen extends class_437 {

    private final class_437 parent;
    private class_2561 status = class_2561.method_43473();
    private boolean reloadSucceeded;

    CustomCropScreen(class_437 parent) {
        super(class_2561.method_43471("screen.pickloot.crops.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The width is capped at 260 and otherwise keeps 20 px margins. In a 200 px window this
        // gives 160 px starting at x 20.
        final int buttonWidth = Math.min(260, this.field_22789 - 40);
        final int x = (this.field_22789 - buttonWidth) / 2;
        final int y = this.field_22790 / 2 - 35;
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.pickloot.crops.open_file"),
                        button -> class_156.method_668().method_672(CustomCropRegistry.filePath().toFile())
                )
                .method_46434(x, y, buttonWidth, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.pickloot.crops.open_folder"),
                        button -> class_156.method_668().method_672(
                                CustomCropRegistry.filePath().getParent().toFile()
                        )
                )
                .method_46434(x, y + 25, buttonWidth, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.pickloot.crops.reload"),
                        button -> reload()
                )
                .method_46434(x, y + 50, buttonWidth, 20)
                .method_46431());
        // The extra gap (84, not 75) separates Done from the file actions.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("gui.done"),
                        button -> method_25419()
                )
                .method_46434(x, y + 84, buttonWidth, 20)
                .method_46431());
    }

    /**
     * The loot list refreshes only after a successful reload. A failed reload leaves the current
     * list in place.
     */
    private void reload() {
        reloadSucceeded = CustomCropRegistry.reloadNow();
        if (reloadSucceeded) LootState.INSTANCE.requestRefresh();
        status = class_2561.method_43471(
                reloadSucceeded
                        ? "screen.pickloot.crops.reload_success"
                        : "screen.pickloot.crops.reload_failed"
        );
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Ne pas dessiner l'arrière-plan du menu.
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_27534(
                this.field_22793,
                this.field_22785,
                this.field_22789 / 2,
                this.field_22790 / 2 - 88,
                0xFFFFFFFF
        );
        graphics.method_27534(
                this.field_22793,
                class_2561.method_43471("screen.pickloot.crops.hint"),
                this.field_22789 / 2,
                this.field_22790 / 2 - 72,
                0xFFAAB6C8
        );
        final Path path = CustomCropRegistry.filePath();
        // The path is trimmed to the window width minus margins, but never narrower than 80 px.
        final String visiblePath = this.field_22793.method_27523(
                path.toString(),
                Math.max(80, this.field_22789 - 40)
        );
        graphics.method_25300(
                this.field_22793,
                visiblePath,
                this.field_22789 / 2,
                this.field_22790 / 2 - 57,
                0xFF7F8EA3
        );
        // The status text starts empty, so nothing shows here until the first reload.
        if (!status.getString().isEmpty()) {
            graphics.method_27534(
                    this.field_22793,
                    status,
                    this.field_22789 / 2,
                    this.field_22790 / 2 + 58,
                    reloadSucceeded ? 0xFF7FE38D : 0xFFFF7777
            );
        }
        // The buttons are drawn after the text, so they appear on top of it.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returns to the screen that opened this one instead of closing to the game.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
