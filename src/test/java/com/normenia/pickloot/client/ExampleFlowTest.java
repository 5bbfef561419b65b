package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Host;

class ExampleFlowTest {
    @Test
    void readyItemIsListedAndPickedWithTheKey() {
        Host host = TestGame.fresh();
        host.spawnItem(new ItemStack(Items.DIAMOND, 3), 1.9, 64, 0.5);
        host.tick(2);
        assertTrue(TestGame.hudTexts(host).contains("Diamond"));
        host.tapKey(InputConstants.KEY_G);
        assertEquals(3, host.serverPlayer.getInventory().countItem(Items.DIAMOND));
    }
}
