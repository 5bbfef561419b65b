/*
 * Intercepts key presses before the game's keyboard handler processes them and offers each one to
 * PickLootClient while a screen is open; when that call returns true, the press is cancelled, so
 * neither vanilla handling nor the screen sees it.
 */
package com.normenia.pickloot.mixin;

import com.normenia.pickloot.client.PickLootClient;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void pickloot$filter(long window, int action, KeyEvent event, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only presses (GLFW action 1, not release or repeat) in the main window with a screen
        // open are offered.
        if (window != minecraft.getWindow().handle() || action != 1 || minecraft.gui.screen() == null) {
            return;
        }
        if (PickLootClient.onScreenKeyPressed(minecraft.gui.screen(), event)) {
            callback.cancel();
        }
    }
}
