/*
 * Draws a name inside a fixed-width strip at a reduced scale. A name that fits is centred. A
 * longer name slides left and back on a wall-clock cycle so its hidden end comes into view. The
 * scissor and matrix push are both undone before returning.
 */
package com.sybeza.hats.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class HatNameScroller {

    private HatNameScroller() {}

    public static void draw(GuiGraphicsExtractor graphics, Font font, String name, int x, int y, int width, int color) {
        // Defaults the text scale to 0.7.
        draw(graphics, font, name, x, y, width, color, 0.7F);
    }

    public static void draw(GuiGraphicsExtractor graphics, Font font, String name, int x, int y, int width, int color,
                            float scale) {
        if (name == null || name.isEmpty() || width <= 0) return;

        // The width is measured at the drawing scale, so the fit check and overflow are in screen
        // pixels.
        int textWidth = (int) (font.width(name) * scale);
        int xOff;
        if (textWidth <= width) {
            xOff = (width - textWidth) / 2;
        } else {
            float overflow = textWidth - width;
            float scrollMs = overflow * 50f;
            float pauseMs = 1000f;
            // Each overflowing pixel adds 50 ms of motion. For 20 pixels of overflow the period is
            // 2 * (1000 + 1000) = 4000 ms: held at the start until 1000, sliding until 2000, held
            // at the end until 3000, then sliding back. The 100 ms floor keeps the modulo period
            // above zero.
            long period = Math.max(100, (long) (2f * (scrollMs + pauseMs)));
            long time = System.currentTimeMillis() % period;
            float progress;
            if (time < pauseMs) {
                progress = 0f;
            } else if (time < pauseMs + scrollMs) {
                progress = (time - pauseMs) / scrollMs;
            } else if (time < 2f * pauseMs + scrollMs) {
                progress = 1f;
            } else {
                progress = 1f - (time - 2f * pauseMs - scrollMs) / scrollMs;
            }
            xOff = -(int) (overflow * progress);
        }

        // The clip is one scaled line tall plus a pixel, starting a pixel above y.
        int clipBottom = y + Math.max(1, scaledLineHeight(font, scale) + 1);
        // Colours given without alpha bits, such as 0xFFFFFF, are made fully opaque so they do not
        // draw invisibly.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        graphics.enableScissor(x, y - 1, x + width, clipBottom);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + xOff, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, name, 0, 0, color, false);
        graphics.pose().popMatrix();
        graphics.disableScissor();
    }

    private static int scaledLineHeight(Font font, float scale) {
        return (int) (font.lineHeight * scale);
    }

}
