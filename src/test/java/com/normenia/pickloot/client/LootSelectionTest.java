/*
 * Tests for the HUD selection held in LootState.INSTANCE. They cover moving it with the mouse
 * wheel (with Left Alt, with no modifier bound, or with the modifier not required), with the next
 * and previous key mappings, and with direct scroll calls. They also check the click sound and its
 * volume, when the wheel passes through to the hotbar, and how the index stays in bounds and
 * follows its card when the list is rebuilt. A last test checks that a click on a JEI ingredient
 * over the filter screen goes to the filter.
 */
package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Host;

class LootSelectionTest {
    private static final LootState STATE = LootState.INSTANCE;

    /** A diamond, a stick and an apple, in that order from the player. */
    static Host threeCards() {
        Host host = TestGame.fresh();
        // From the player at (0.5, 64, 0.5) the diamond is 1.0 away, the stick 1.5 and the apple
        // 1.7, which fixes their order in the list.
        host.spawnItem(new ItemStack(Items.DIAMOND), 1.5, 64, 0.5);
        host.spawnItem(new ItemStack(Items.STICK), 0.5, 64, -1.0);
        host.spawnItem(new ItemStack(Items.APPLE), 0.5, 64, 2.2);
        host.tick(2);
        return host;
    }

    private static int slot(Host host) {
        return host.client.player.getInventory().getSelectedSlot();
    }

    private static SimpleSoundInstance click(float volume) {
        // Recorded sounds are compared with equals, so this builds the expected click at pitch 1.0
        // for a given volume.
        return new SimpleSoundInstance(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, volume);
    }

    @Test
    void wheelAndKeysMoveTheSelectionWithASound() {
        Host host = threeCards();
        List<SimpleSoundInstance> sounds = host.client.getSoundManager().played();
        int slot = slot(host);
        // With Alt held, scroll(-1) moves the selection to index 1, keeps the hotbar slot and
        // plays a click at the default 0.7 volume.
        host.pressKey(InputConstants.KEY_LALT);
        host.scroll(-1);
        host.releaseKey(InputConstants.KEY_LALT);
        assertEquals(1, STATE.selectedIndex());
        assertEquals(slot, slot(host));
        assertEquals(click(0.7F), sounds.getLast());
        // Without Alt the wheel goes to the hotbar: the slot moves to (slot + 1) % 9 and the
        // selection stays where it was.
        host.scroll(-1);
        assertEquals(1, STATE.selectedIndex());
        assertEquals((slot + 1) % 9, slot(host));

        // J and K are bound to next and previous for this test only. finally sets both back to
        // UNKNOWN so later tests see them unbound.
        PickLootClient.SELECT_NEXT.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_J));
        PickLootClient.SELECT_PREVIOUS.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_K));
        try {
            // 40 percent becomes volume 0.4. A next press at the last index (2) does not move and
            // plays nothing, and a move at 0 percent is silent as well, so the count of played
            // sounds does not change.
            ClientConfig.SELECTION_SOUND_VOLUME_PERCENT.set(40);
            host.tapKey(InputConstants.KEY_J);
            assertEquals(2, STATE.selectedIndex());
            assertEquals(click(0.4F), sounds.getLast());
            int played = sounds.size();
            host.tapKey(InputConstants.KEY_J);
            assertEquals(2, STATE.selectedIndex());
            ClientConfig.SELECTION_SOUND_VOLUME_PERCENT.set(0);
            host.tapKey(InputConstants.KEY_K);
            assertEquals(1, STATE.selectedIndex());
            assertEquals(played, sounds.size());
        } finally {
            PickLootClient.SELECT_NEXT.setKey(InputConstants.UNKNOWN);
            PickLootClient.SELECT_PREVIOUS.setKey(InputConstants.UNKNOWN);
        }
    }

    @Test
    void wheelHonoursModifierInvertCaptureAndEnable() {
        Host host = threeCards();
        int slot = slot(host);
        // With the modifier unbound, a bare scroll still moves the selection. The binding goes
        // back to Left Alt right after.
        PickLootClient.SCROLL_MODIFIER.setKey(InputConstants.UNKNOWN);
        host.scroll(-1);
        PickLootClient.SCROLL_MODIFIER.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_LALT));
        assertEquals(1, STATE.selectedIndex());
        // Once the modifier is no longer required, a bare scroll(-1) moves the selection from 1 to
        // 2.
        ClientConfig.SCROLL_REQUIRES_MODIFIER.set(false);
        host.scroll(-1);
        assertEquals(2, STATE.selectedIndex());
        // Inverted, scroll(1) asks for the next entry, which is blocked at index 2. scroll(-1)
        // then goes back to 1, and the unchanged slot shows the wheel was captured.
        ClientConfig.INVERT_SCROLL_DIRECTION.set(true);
        host.scroll(1);
        assertEquals(2, STATE.selectedIndex());
        host.scroll(-1);
        assertEquals(1, STATE.selectedIndex());
        assertEquals(slot, slot(host));
        // With capture off, one wheel step moves both: the selection from 1 to 0 and the hotbar
        // slot by one.
        ClientConfig.CAPTURE_MOUSE_WHEEL.set(false);
        host.scroll(-1);
        assertEquals(0, STATE.selectedIndex());
        assertEquals((slot + 1) % 9, slot(host));
        // After the wheel is disabled, scroll(1) leaves the selection at 0 while the hotbar slot
        // returns to where it started.
        ClientConfig.MOUSE_WHEEL_ENABLED.set(false);
        host.scroll(1);
        assertEquals(0, STATE.selectedIndex());
        assertEquals(slot, slot(host));
    }

    @Test
    void selectionStaysInBoundsAndFollowsItsCard() {
        Host host = threeCards();
        // scroll returns true only when the index changes. At index 0, 1 and 0 do nothing, while
        // -1 advances twice to the apple at 2 and then stops at the end.
        assertFalse(STATE.scroll(1));
        assertFalse(STATE.scroll(0));
        assertTrue(STATE.scroll(-1));
        assertTrue(STATE.scroll(-1));
        assertFalse(STATE.scroll(-1));
        assertEquals("Apple", STATE.selectedEntry().displayName().getString());
        // The gold ingot, 0.5 away, becomes the nearest entry and pushes the apple from 2 to 3,
        // and the selection moves with the apple.
        host.spawnItem(new ItemStack(Items.GOLD_INGOT), 0.5, 64, 1.0);
        host.tick(2);
        assertEquals(3, STATE.selectedIndex());
        assertEquals("Apple", STATE.selectedEntry().displayName().getString());
        // primaryEntityId is the server entity behind the card. Discarding the apple drops the
        // selection to index 2, which is now the stick.
        ItemEntity apple = (ItemEntity) host.serverLevel.getEntity(STATE.selectedEntry().primaryEntityId());
        apple.discard();
        host.tick(2);
        assertEquals(2, STATE.selectedIndex());
        assertEquals("Stick", STATE.selectedEntry().displayName().getString());
    }

    @Test
    void screenClickOnAJeiItemIsTakenByTheMod() {
        Host host = TestGame.fresh();
        host.client.gui.setScreen(new FilterInventoryScreen(host.client.player, null));
        ItemStack stick = new ItemStack(Items.STICK);
        host.showJeiIngredients(List.of(stick, stick, stick, new ItemStack(Items.DIAMOND)));
        try {
            // JEI's fourth cell lies over the filter panel's toggle button.
            host.click(412, 64, 0);
            // The click landed on the JEI diamond and not on the button beneath it: diamond joins
            // the whitelist and the filter, already enabled by TestGame.fresh, stays on.
            assertEquals(List.of(Identifier.withDefaultNamespace("diamond")), LootFilter.INSTANCE.whitelist());
            assertTrue(LootFilter.INSTANCE.enabled());
            // A click clear of the JEI cells reaches the filter screen and switches the filter
            // off.
            host.click(300, 64, 0);
            assertFalse(LootFilter.INSTANCE.enabled());
        } finally {
            // The JEI ingredient list is emptied in finally so that later screen clicks are not
            // taken by the mod.
            host.showJeiIngredients(List.of());
        }
    }
}
