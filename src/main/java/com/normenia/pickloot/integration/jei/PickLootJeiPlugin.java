/*
 * Connects the mod to JEI. It declares the filter screen's panel as an extra area, and it keeps
 * the runtime JEI provides so other code can ask which item the overlay shows under the mouse.
 */
package com.normenia.pickloot.integration.jei;

import com.normenia.pickloot.client.FilterInventoryScreen;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class PickLootJeiPlugin implements IModPlugin {
    private static final Identifier UID = Identifier.fromNamespaceAndPath("pickloot", "jei_integration");
    /**
     * Set and cleared only by JEI's lifecycle callbacks. It is null whenever JEI has no runtime.
     */
    private static IJeiRuntime runtime;

    @Override
    public Identifier getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(FilterInventoryScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(FilterInventoryScreen screen) {
                // Reports the panel bounds so JEI keeps its own overlay out of that area.
                return List.of(screen.filterPanelBounds());
            }
        });
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    /**
     * Returns empty when no runtime exists or the hovered ingredient is not an item stack.
     * Otherwise it returns a copy, so callers can change it without touching JEI's stack.
     */
    public static Optional<ItemStack> itemUnderMouse() {
        if (runtime == null) {
            return Optional.empty();
        }
        return runtime.getIngredientListOverlay().getIngredientUnderMouse()
                .flatMap(ingredient -> ingredient.getItemStack().map(ItemStack::copy));
    }
}
