// Stand-in for the game's window: a framebuffer size and the GUI scale derived from it; nothing is shown.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private int guiScale;

    public Window(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.guiScale = calculateScale(0, false);
    }

    /**
     * The largest scale (up to {@code guiScale}, 0 meaning no limit) that keeps the GUI at least
     * 320x240; forced Unicode rounds odd scales up to even.
     */
    public int calculateScale(int guiScale, boolean enforceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
            scale++;
        }
        if (enforceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        int scaled = framebufferWidth / guiScale;
        return framebufferWidth % guiScale != 0 ? scaled + 1 : scaled;
    }

    public int getGuiScaledHeight() {
        int scaled = framebufferHeight / guiScale;
        return framebufferHeight % guiScale != 0 ? scaled + 1 : scaled;
    }
}
