package com.sybeza.hats.client.gui.toast;

import com.sybeza.hats.client.tabula.TabulaHatGuiPreview;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatRarity;
import com.sybeza.hats.common.tabula.TabulaHats;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Toast announcing a newly unlocked hat: the hat's icon, a title and the hat's name in its rarity
 * colour. It stays for five seconds from its first update or render.
 */
public class HatToast implements Toast {
    /**
     * The toast hides once this many milliseconds have passed since its first update or render,
     * not since the toast manager started counting.
     */
    private static final long DISPLAY_TIME_MS = 5000L;

    private static final int WIDTH = 160;
    private static final int HEIGHT = 32;
    private static final int ICON_SIZE = 20;

    private final ItemStack hat;
    /**
     * A value of -1 means the start has not been set yet. The first call to elapsed() replaces it
     * with the current fullyVisibleForMs.
     */
    private long startTime = -1L;
    private Visibility wantedVisibility = Visibility.HIDE;

    public HatToast(ItemStack hat) {
        // Copied so later changes to the caller's stack cannot alter what the toast shows.
        this.hat = hat.copy();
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
        // Measuring from the pinned start lets the full five seconds run even if the first call
        // comes late. A first call at 1200 hides the toast once the value reaches 6200.
        wantedVisibility = elapsed(fullyVisibleForMs) >= DISPLAY_TIME_MS ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        // The result is discarded. The call only pins the start time in case a render comes before
        // the first update.
        elapsed(fullyVisibleForMs);
        // A stack that is not a hat item is shown with the common colour.
        HatRarity rarity = hat.getItem() instanceof HatItem hatItem ? hatItem.getHatRarity() : HatRarity.COMMON;
        // Setting the top byte makes the alpha opaque, so a rarity colour given as plain RGB still
        // draws.
        int color = rarity.getColor() | 0xFF000000;

        graphics.fill(0, 0, WIDTH, HEIGHT, 0xFF202020);
        graphics.fill(1, 1, WIDTH - 1, HEIGHT - 1, 0xFF2B2B2B);
        // Rarity stripe along the left edge.
        graphics.fill(1, 1, 3, HEIGHT - 1, color);

        // Tabula hats have no flat item icon, so they get the 3D GUI preview instead.
        if (TabulaHats.isTabula(hat)) {
            // This centres the 20px preview vertically: (32 - 20) / 2 = 6.
            TabulaHatGuiPreview.render(graphics, hat, 6, (HEIGHT - ICON_SIZE) / 2, ICON_SIZE);
        } else {
            // Item icons are 16px, so (32 - 16) / 2 = 8 centres them.
            graphics.item(hat, 8, (HEIGHT - 16) / 2);
        }

        graphics.text(font, Component.translatable("hats.toast.unlocked").withStyle(ChatFormatting.GOLD),
                30, 7, 0xFFFFAA00, false);
        graphics.text(font, hat.getHoverName(), 30, 18, color, false);
    }

    /**
     * Returns the time since the first call. The first call itself pins the start and returns 0.
     */
    private long elapsed(long fullyVisibleForMs) {
        if (startTime < 0L) {
            startTime = fullyVisibleForMs;
        }
        return fullyVisibleForMs - startTime;
    }
}
