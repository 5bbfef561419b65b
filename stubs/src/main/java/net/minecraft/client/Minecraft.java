// Stand-in for Minecraft's client: the world view, player, connection, GUI and input handlers.
// tick() runs the screen's tick and the end-of-tick event; render() draws the HUD elements, then
// the open screen, into a recording GuiGraphicsExtractor.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window(427, 240);
    private final SoundManager soundManager = new SoundManager();
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host side: joining sets the connection, leaving clears it. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Runs the task at once: the stand-in host has one thread for both sides. */
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        for (HudElement element : HudElementRegistry.elements()) {
            element.render(graphics, DeltaTracker.ONE);
        }
        Screen screen = gui.screen();
        if (screen != null) {
            int mouseX = (int) mouseHandler.xpos();
            int mouseY = (int) mouseHandler.ypos();
            screen.extractBackground(graphics, mouseX, mouseY, 1.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
        return graphics;
    }
}
