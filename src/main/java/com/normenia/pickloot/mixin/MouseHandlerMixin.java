package com.normenia.pickloot.mixin;

import com.normenia.pickloot.client.PickLootClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs before vanilla mouse handling so a wheel turn or click PickLoot consumes never reaches the
 * hotbar or the open screen.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void pickloot$scroll(long window, double horizontal, double vertical, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only wheel turns in the world are offered; with a screen open the screen scrolls.
        if (window != minecraft.getWindow().handle() || minecraft.gui.screen() != null) {
            return;
        }
        if (PickLootClient.onMouseScroll(vertical)) {
            callback.cancel();
        }
    }

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void pickloot$button(long window, MouseButtonInfo buttonInfo, int action, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only presses (GLFW action 1) on the game window with a screen open are offered.
        if (window != minecraft.getWindow().handle() || action != 1 || minecraft.gui.screen() == null) {
            return;
        }
        if (PickLootClient.onScreenMousePressed(minecraft.gui.screen(), buttonInfo.button())) {
            callback.cancel();
        }
    }
}
