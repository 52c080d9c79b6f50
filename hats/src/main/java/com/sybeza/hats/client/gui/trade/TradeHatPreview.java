/*
 * Draws a hat preview inside a trade grid cell by passing the player, hat item and cell bounds
 * straight to HatPreviewRenderer.render.
 */
package com.sybeza.hats.client.gui.trade;

import com.sybeza.hats.client.gui.HatPreviewRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class TradeHatPreview {
    private TradeHatPreview() {}

    public static void render(GuiGraphicsExtractor graphics, Player player, Item hat, int cellX, int cellY,
                              int cellW, int cellH) {
        HatPreviewRenderer.render(graphics, player, hat, cellX, cellY, cellW, cellH);
    }
}
