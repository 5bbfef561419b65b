/*
 * Checks the control tutorial hint, whose clock counts only ticks while the HUD is active, stores
 * progress per player UUID in pickloot-state.properties and fades out before it is marked
 * complete. stickInView sets the tutorial length and spawns a stick for the HUD to show, and
 * saved() reads back the properties file. Ticks, pitch changes, leaving and rejoining drive
 * LootState.INSTANCE, whose tutorial alpha and TutorialProgress are checked along the way.
 */
package com.normenia.pickloot.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.GuiGraphicsExtractor.Kind;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import standin.Host;

class ControlTutorialTest {
    private static final String HINT = "G: pick up selected";

    private static Host stickInView(int seconds) {
        Host host = TestGame.fresh();
        ClientConfig.CONTROL_TUTORIAL_SECONDS.set(seconds);
        // The stick is 1.5 blocks away, within the default reach, so the HUD has something to
        // show.
        host.spawnItem(new ItemStack(Items.STICK), 2.0, 64, 0.5);
        return host;
    }

    private static Properties saved() throws IOException {
        Properties properties = new Properties();
        // The properties file is read fresh from disk each time, so the checks see what was saved
        // and not what is in memory.
        try (Reader reader = Files.newBufferedReader(
                FabricLoader.getInstance().getConfigDir().resolve("pickloot-state.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void panelShowsForItsTimeAndAgainAfterTheEditorsReset() throws IOException {
        Host host = stickInView(2);
        host.tick(2);
        assertTrue(TestGame.hudTexts(host).contains(HINT));
        host.tick(45);
        assertFalse(host.frame().texts().contains(HINT));
        // After 47 ticks a two-second tutorial is done, and completion is stored under the
        // player's UUID.
        assertEquals("true", saved().getProperty("completed." + host.client.player.getUUID()));

        host.client.gui.setScreen(new HudLayoutScreen(null));
        // The reset button of the layout editor is found by its drawn text and clicked two pixels
        // below the text's top.
        Drawn reset = host.frame().drawn().stream()
                .filter(drawn -> drawn.kind() == Kind.TEXT && drawn.text().startsWith("Reset Tut"))
                .findFirst().orElseThrow();
        host.click(reset.x() + reset.width() / 2.0, reset.y() + 2, 0);
        host.client.gui.setScreen(null);
        host.tick();
        assertTrue(TestGame.hudTexts(host).contains(HINT));
        // After the reset the saved state is emptied, not merely marked incomplete.
        assertTrue(saved().isEmpty());
    }

    @Test
    void clockCountsActiveTicksPerPlayerAndSavesEachSecond() throws IOException {
        Host host = stickInView(3);
        LootState state = LootState.INSTANCE;
        UUID first = host.client.player.getUUID();
        // At pitch 0 the HUD is inactive, so these two ticks do not count.
        host.movePlayer(0.5, 64, 0.5, 0.0F);
        host.tick(2);
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        host.tick(25);
        // After 25 active ticks only 20 are on disk, as the count is saved at each full second.
        assertEquals("20", saved().getProperty("ticks." + first));
        assertEquals(1.0F, state.controlTutorialAlpha());
        host.movePlayer(0.5, 64, 0.5, 0.0F);
        // Thirty more ticks at pitch 0 add nothing; 25 more at pitch 45 make 50 of the 60 ticks a
        // three-second tutorial needs, and the hint is half faded.
        host.tick(30);
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        host.tick(25);
        assertEquals(0.5F, state.controlTutorialAlpha(), 0.001F);
        host.tick(10);
        assertEquals(0.0F, state.controlTutorialAlpha());
        assertTrue(TutorialProgress.completed(first));
        // Ten more ticks reach 60: the alpha is zero and the clock stops at the tutorial length.
        assertEquals(60L, TutorialProgress.ticks(first));

        host.leave();
        // The rejoined player has a different UUID, so its tutorial starts over at full alpha.
        host.join(0.5, 64, 0.5);
        host.movePlayer(0.5, 64, 0.5, 45.0F);
        host.tick(3);
        assertEquals(1.0F, state.controlTutorialAlpha());
        // Giving the player the first UUID again loads that finished progress, and the hint is
        // gone by the next tick.
        host.client.player.setUUID(first);
        host.tick();
        assertEquals(0.0F, state.controlTutorialAlpha());
    }
}
