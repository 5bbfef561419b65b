/*
 * Cancels the server-side touch pickup of item entities for players who have turned manual pickup
 * on, unless ManualPickupGuard reports that the current call is allowed.
 */
package com.normenia.pickloot.mixin;

import com.normenia.pickloot.pickup.ManualPickupGuard;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
abstract class ManualPickupMixin {
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void pickloot$manualOnly(Player player, CallbackInfo callback) {
        // Client-side touches pass through unchanged, and the mode is looked up per player UUID.
        if (!player.level().isClientSide()
                && ManualPickupGuard.isManualPickupEnabled(player.getUUID())
                && !ManualPickupGuard.isAllowed()) {
            callback.cancel();
        }
    }
}
