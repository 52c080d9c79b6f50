/*
 * Shows a toast naming a trade request's sender, with an orange countdown bar that shrinks over
 * seven seconds. Time is measured from the first fullyVisibleForMs value seen by update or
 * rendering. update() then changes the wanted visibility to HIDE once seven seconds have passed.
 * show() builds a toast and queues it with the client toast manager.
 */
package com.sybeza.hats.client.gui.toast;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;

public class TradeRequestToast implements Toast {
    private static final long DISPLAY_TIME_MS = 7000L;

    private static final int WIDTH = 200;
    private static final int HEIGHT = 32;

    private final String senderName;
    /**
     * A value of -1 means the timer has not started; elapsed() replaces it with the first
     * timestamp it receives.
     */
    private long startTime = -1L;
    /**
     * Starts as HIDE, and the first update() call with under seven seconds elapsed changes it to
     * SHOW.
     */
    private Visibility wantedVisibility = Visibility.HIDE;

    public TradeRequestToast(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public Visibility getWantedVisibility() {
        return wantedVisibility;
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        long elapsed = elapsed(fullyVisibleForMs);
        wantedVisibility = (elapsed >= DISPLAY_TIME_MS) ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        long elapsed = elapsed(fullyVisibleForMs);

        // The outer fill and the inner fill one pixel in from each edge together draw a one-pixel
        // border.
        graphics.fill(0, 0, WIDTH, HEIGHT, 0xFF202020);
        graphics.fill(1, 1, WIDTH - 1, HEIGHT - 1, 0xFF2B2B2B);

        graphics.text(font, Component.translatable("hats.trade.requestBy").withStyle(ChatFormatting.GOLD),
                6, 6, 0xFFFFAA00, false);
        graphics.text(font,
                Component.literal(senderName).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                6, 18, 0xFF55FF55, false);

        // Countdown bar shrinking over the display time
        int barY = HEIGHT - 3;
        int barX = 4;
        int barW = WIDTH - 8;
        graphics.fill(barX, barY, barX + barW, barY + 2, 0xFF444444);
        // For example, 3500 ms elapsed gives a fraction of 0.5, so 96 of the 192 bar pixels are
        // filled. The Math.min clamp keeps the fraction from going negative after the time runs
        // out.
        float fraction = 1f - Math.min(1f, (float) elapsed / DISPLAY_TIME_MS);
        int filled = (int) (barW * fraction);
        // No fill is drawn once the bar has shrunk to zero width.
        if (filled > 0) {
            graphics.fill(barX, barY, barX + filled, barY + 2, 0xFFFFAA00);
        }
    }

    /**
     * The first call fixes the start time, so the first call returns 0 and later calls return the
     * time since then.
     */
    private long elapsed(long fullyVisibleForMs) {
        if (startTime < 0L) {
            startTime = fullyVisibleForMs;
        }
        return fullyVisibleForMs - startTime;
    }

    public static void show(String senderName) {
        Minecraft.getInstance().getToastManager().addToast(new TradeRequestToast(senderName));
    }
}
