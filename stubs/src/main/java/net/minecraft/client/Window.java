// Stand-in for Minecraft's Window. The stand-in host opens no window: it has a handle and a
// GUI-scaled size, and its pointer coordinates are GUI pixels.
package net.minecraft.client;

public final class Window {
    private final long handle = 1L;
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long handle() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
