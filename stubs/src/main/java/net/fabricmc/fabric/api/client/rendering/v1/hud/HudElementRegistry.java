// Stand-in for Fabric API's HudElementRegistry: the HUD elements in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
    }

    /** Host side: the registered elements, drawn in this order. */
    public static Iterable<HudElement> elements() {
        return ELEMENTS.values();
    }
}
