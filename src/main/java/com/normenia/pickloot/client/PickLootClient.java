/*
 * Drives the client side of pickup each tick. It first refreshes readiness, pickup-history and
 * item-pickup-mode sync, then updates the loot HUD state. After that it turns queued key presses
 * into filter toggles, layout editing, selection scrolling, or pickup and harvest payloads sent to
 * the server. The connection fields and the last sent mode are shared across ticks, so a sync
 * message is sent again only on a new connection or a changed setting. The public static methods
 * handle mouse-wheel, key and mouse events on screens, and each returns whether it consumed the
 * event.
 */
package com.normenia.pickloot.client;

import com.normenia.pickloot.integration.jei.PickLootJeiPlugin;
import com.normenia.pickloot.network.HarvestCropPayload;
import com.normenia.pickloot.network.ItemPickupModePayload;
import com.normenia.pickloot.network.PickupPayload;
import com.normenia.pickloot.network.PickupReadinessPayload;
import com.mojang.blaze3d.platform.InputConstants;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.config.ModConfig;

// Client entry point: registers key mappings, config, HUD and resource reload listener,
// and handles pickup input and server synchronization each tick.
public final class PickLootClient implements ClientModInitializer {
    /**
     * Shared by all eight key mappings below, so they appear together under one controls category.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("pickloot", "controls"));
    /**
     * Played only while licensedAssetsAllowed() is true; otherwise playSelectionSound falls back
     * to the vanilla button click.
     */
    private static final SoundEvent SELECTION_SOUND = SoundEvent.createVariableRangeEvent(
        Identifier.fromNamespaceAndPath("pickloot", "ui.selection_scroll"));
    /**
     * Compared by identity with the current connection, so each new connection object triggers
     * exactly one stats request.
     */
    private static Object statsConnection;
    private static Object pickupModeConnection;
    /**
     * Boxed on purpose: null means nothing has been sent on the current connection yet, which
     * forces the next sync to send.
     */
    private static Boolean lastSentItemPickupMode;

    static final KeyMapping PICK_SELECTED = new KeyMapping("key.pickloot.pick_selected", InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);
    static final KeyMapping PICKUP_ALL_MODIFIER = new KeyMapping("key.pickloot.pickup_all_modifier", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, CATEGORY);
    static final KeyMapping PICKUP_ALL = new KeyMapping("key.pickloot.pickup_all", InputConstants.Type.KEYSYM, InputConstants.KEY_H, CATEGORY);
    static final KeyMapping SCROLL_MODIFIER = new KeyMapping("key.pickloot.scroll_modifier", InputConstants.Type.KEYSYM, InputConstants.KEY_LALT, CATEGORY);
    /**
     * Unbound by default, so this key does nothing until the player assigns one.
     */
    static final KeyMapping SELECT_PREVIOUS = new KeyMapping("key.pickloot.select_previous", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    static final KeyMapping SELECT_NEXT = new KeyMapping("key.pickloot.select_next", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    static final KeyMapping EDIT_LAYOUT = new KeyMapping("key.pickloot.edit_layout", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    static final KeyMapping FILTER_MODE = new KeyMapping("key.pickloot.filter_mode", InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);

    @Override
    public void onInitializeClient() {
        PickupReadinessPayload.registerClient();
        LootFilter.INSTANCE.initialize();
        LootRarityRegistry.INSTANCE.initialize();
        ConfigRegistry.INSTANCE.register("pickloot", ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // A mapping left out of this list is never registered and will not show up in the controls
        // screen.
        for (KeyMapping key : List.of(PICK_SELECTED, PICKUP_ALL_MODIFIER, PICKUP_ALL,
            SCROLL_MODIFIER, SELECT_PREVIOUS, SELECT_NEXT, EDIT_LAYOUT, FILTER_MODE)) {
            KeyMappingHelper.registerKeyMapping(key);
        }
        // Runs at the end of every client tick, including ticks when no world is loaded.
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> onClientTick());
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("pickloot", "hud"),
            (graphics, delta) -> LootHudRenderer.render(graphics, Minecraft.getInstance(), LootState.INSTANCE));
        // Runs again on every client resource reload, so the pack gate sees each new set of packs.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public Identifier getFabricId() {
                return Identifier.fromNamespaceAndPath("pickloot", "pack_validation");
            }

            @Override
            public void onResourceManagerReload(ResourceManager manager) {
                LicensedResourcePackGate.INSTANCE.onResourceManagerReload(manager);
            }
        });
    }

    private static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        PickupReadinessClient.tick(minecraft);
        synchronizePickupHistory(minecraft);
        synchronizeItemPickupMode(minecraft);
        LootState state = LootState.INSTANCE;
        // A true result from tick() means the rarity data changed, so the HUD entries have to be
        // rebuilt.
        if (LootRarityRegistry.INSTANCE.tick()) {
            state.requestRefresh();
        }
        state.tick(minecraft);
        if (minecraft.gui.screen() == null) {
            // Each queued press toggles once, so two presses in one tick leave the filter where it
            // started.
            while (FILTER_MODE.consumeClick()) {
                LootFilter.INSTANCE.toggle();
                state.requestRefresh();
                showFilterStatus(minecraft);
            }
        }
        // Queued presses are discarded after the editor opens so they are not acted on when it
        // closes.
        if (minecraft.gui.screen() == null && EDIT_LAYOUT.consumeClick()) {
            minecraft.gui.setScreen(new HudLayoutScreen(null));
            drainClicks();
            return;
        }
        // With no world or with a screen open, presses are thrown away instead of being kept until
        // gameplay resumes.
        if (minecraft.player == null || minecraft.level == null || minecraft.gui.screen() != null) {
            drainClicks();
            return;
        }

        if (state.isHudActive(minecraft)) {
            // Previous passes +1 and next passes -1, the same sign convention the mouse wheel
            // uses; the sound plays only when scroll reports true.
            while (SELECT_PREVIOUS.consumeClick()) {
                if (state.scroll(1.0D)) playSelectionSound();
            }
            while (SELECT_NEXT.consumeClick()) {
                if (state.scroll(-1.0D)) playSelectionSound();
            }
        } else {
            // These presses are drained while the HUD is hidden so they cannot move the selection
            // once it reappears.
            while (SELECT_PREVIOUS.consumeClick()) {
            }
            while (SELECT_NEXT.consumeClick()) {
            }
        }
        // Records whether pickup-all fired this tick, so a shared key is not handled twice by the
        // loop below.
        boolean directPickupAll = false;
        while (PICKUP_ALL.consumeClick()) {
            pickupAll(state);
            directPickupAll = true;
        }
        while (PICK_SELECTED.consumeClick()) {
            // When both actions share a key, the press has already triggered a full pickup above.
            if (directPickupAll && PICKUP_ALL.same(PICK_SELECTED)) continue;
            // Holding the pickup-all modifier makes pick-selected behave as pickup-all.
            if (PICKUP_ALL_MODIFIER.isDown()) pickupAll(state);
            else pickupSelected(state);
        }
    }

    /**
     * Returns true only when the scroll was handled and capture is enabled; false leaves the wheel
     * event to vanilla handling. A zero delta is ignored.
     */
    public static boolean onMouseScroll(double vertical) {
        LootState state = LootState.INSTANCE;
        if (!ClientConfig.mouseWheelEnabled() || !state.isHudActive(Minecraft.getInstance()) || vertical == 0.0D) {
            return false;
        }
        if (scrollModifierRequired() && !SCROLL_MODIFIER.isDown()) {
            return false;
        }
        // With inversion on, a wheel delta of 1.0 becomes -1.0, the same direction as SELECT_NEXT.
        if (state.scroll(ClientConfig.invertScrollDirection() ? -vertical : vertical)) {
            playSelectionSound();
        }
        return ClientConfig.captureMouseWheel();
    }

    /**
     * Reacts only to the filter key. Inside the filter screen it closes the editor; from the
     * survival or creative inventory it opens the filter screen with that screen as the parent. In
     * both cases it returns true to consume the key.
     */
    public static boolean onScreenKeyPressed(Screen screen, KeyEvent event) {
        if (FILTER_MODE.isUnbound() || !FILTER_MODE.matches(event)) return false;
        Minecraft minecraft = Minecraft.getInstance();
        if (screen instanceof FilterInventoryScreen filterScreen) {
            filterScreen.closeEditor();
            return true;
        }
        // && binds tighter than ||, so this reads as (neither inventory screen) or (no player).
        if (!(screen instanceof InventoryScreen) && !(screen instanceof CreativeModeInventoryScreen) || minecraft.player == null) {
            return false;
        }
        minecraft.gui.setScreen(new FilterInventoryScreen(minecraft.player, screen));
        return true;
    }

    public static boolean onScreenMousePressed(Screen screen, int button) {
        // This works only when JEI is loaded. The result is applyExternalItem's answer for the
        // hovered JEI stack, or false when nothing is hovered.
        if (screen instanceof FilterInventoryScreen filterScreen && FabricLoader.getInstance().isModLoaded("jei")) {
            return PickLootJeiPlugin.itemUnderMouse()
                .map(stack -> filterScreen.applyExternalItem(stack, button))
                .orElse(false);
        }
        return false;
    }

    private static void showFilterStatus(Minecraft minecraft) {
        if (minecraft.player != null) {
            // No message is shown while there is no player.
            minecraft.gui.hud.setOverlayMessage(Component.translatable(
                LootFilter.INSTANCE.enabled() ? "hud.pickloot.filter.enabled" : "hud.pickloot.filter.disabled"), true);
        }
    }

    /**
     * Sends only the first crop position of a crop entry, or only the primary entity id of an item
     * entry. If the matching feature is disabled, the method returns before requesting stats or
     * swinging the hand.
     */
    private static void pickupSelected(LootState state) {
        LootEntry selected = state.selectedEntry();
        if (selected == null) return;
        if (selected.isCrop()) {
            if (!ClientConfig.enableCropHarvesting()) return;
            ClientPlayNetworking.send(new HarvestCropPayload(
                List.of(selected.cropPositions().getFirst()), ClientConfig.autoReplantCrops(),
                ClientConfig.useInventorySeeds(), ClientConfig.hydrateEmptyFarmland()));
        } else {
            if (!ClientConfig.enableItemPickup()) return;
            ClientPlayNetworking.send(new PickupPayload(List.of(selected.primaryEntityId())));
        }
        requestStats();
        swingHand();
    }

    /**
     * Gathers ids and crop positions from every entry, keeping only the kinds whose feature is
     * enabled. It then sends them in slices: 300 ids with a limit of 128 go out as [0,128),
     * [128,256) and [256,300).
     */
    private static void pickupAll(LootState state) {
        List<Integer> ids = new ArrayList<>();
        List<BlockPos> cropPositions = new ArrayList<>();
        state.entries().forEach(entry -> {
            if (ClientConfig.enableItemPickup()) ids.addAll(entry.entityIds());
            if (ClientConfig.enableCropHarvesting()) cropPositions.addAll(entry.cropPositions());
        });
        // Send in batches of at most 128 items and 64 crops per payload.
        for (int start = 0; start < ids.size(); start += PickupPayload.MAX_ENTITY_IDS) {
            int end = Math.min(start + PickupPayload.MAX_ENTITY_IDS, ids.size());
            ClientPlayNetworking.send(new PickupPayload(ids.subList(start, end)));
        }
        for (int start = 0; start < cropPositions.size(); start += HarvestCropPayload.MAX_POSITIONS) {
            int end = Math.min(start + HarvestCropPayload.MAX_POSITIONS, cropPositions.size());
            ClientPlayNetworking.send(new HarvestCropPayload(
                cropPositions.subList(start, end), ClientConfig.autoReplantCrops(),
                ClientConfig.useInventorySeeds(), ClientConfig.hydrateEmptyFarmland()));
        }
        // Stats are requested and the hand swings only if at least one payload was sent.
        if (!ids.isEmpty() || !cropPositions.isEmpty()) {
            requestStats();
            swingHand();
        }
    }

    /**
     * Clearing the field when there is no player or connection makes the next connection count as
     * new.
     */
    private static void synchronizePickupHistory(Minecraft minecraft) {
        Object connection = minecraft.player != null ? minecraft.getConnection() : null;
        if (connection == null) {
            statsConnection = null;
            return;
        }
        if (connection != statsConnection) {
            statsConnection = connection;
            requestStats();
        }
    }

    private static void synchronizeItemPickupMode(Minecraft minecraft) {
        // Sends the item-pickup setting when the connection changes or the setting flips, and
        // refreshes the HUD because the visible entries can depend on that setting.
        Object connection = minecraft.player != null ? minecraft.getConnection() : null;
        if (connection == null) {
            pickupModeConnection = null;
            lastSentItemPickupMode = null;
            return;
        }
        boolean enabled = ClientConfig.enableItemPickup();
        // The null check comes first, so the unboxing comparison never sees null.
        if (connection != pickupModeConnection || lastSentItemPickupMode == null
            || lastSentItemPickupMode != enabled) {
            pickupModeConnection = connection;
            lastSentItemPickupMode = enabled;
            ClientPlayNetworking.send(new ItemPickupModePayload(enabled));
            LootState.INSTANCE.requestRefresh();
        }
    }

    /**
     * Asks the server for the vanilla statistics packet; it does nothing when there is no
     * connection.
     */
    private static void requestStats() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() != null) {
            minecraft.getConnection().send(new ServerboundClientCommandPacket(
                ServerboundClientCommandPacket.Action.REQUEST_STATS));
        }
    }

    private static void swingHand() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) minecraft.player.swing(InteractionHand.MAIN_HAND);
    }

    private static void playSelectionSound() {
        // A volume of zero or below counts as muted, even when the sound is enabled.
        float volume = ClientConfig.selectionSoundVolume();
        if (!ClientConfig.selectionSoundEnabled() || volume <= 0.0F) return;
        SoundEvent sound = LicensedResourcePackGate.licensedAssetsAllowed()
            ? SELECTION_SOUND : SoundEvents.UI_BUTTON_CLICK.value();
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, volume));
    }

    /**
     * The setting is ignored while the scroll modifier is unbound, so unbinding that key does not
     * block wheel scrolling.
     */
    static boolean scrollModifierRequired() {
        return ClientConfig.scrollRequiresModifier() && !SCROLL_MODIFIER.isUnbound();
    }

    /**
     * Both modifier keys are missing here because they are only ever read through isDown().
     */
    private static void drainClicks() {
        while (PICK_SELECTED.consumeClick()) {}
        while (PICKUP_ALL.consumeClick()) {}
        while (SELECT_PREVIOUS.consumeClick()) {}
        while (SELECT_NEXT.consumeClick()) {}
        while (EDIT_LAYOUT.consumeClick()) {}
        while (FILTER_MODE.consumeClick()) {}
    }
}
