/*
 * Draws a square icon texture centred on the standard button background instead of a text label,
 * with an optional tooltip. The message is empty, so only the icon identifies the button.
 */
package com.sybeza.hats.client.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class HatsIconButton extends HatsButton {
    private final Identifier icon;

    public HatsIconButton(int x, int y, int width, int height, Identifier icon, Component tooltip, Button.OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress);
        this.icon = icon;
        if (tooltip != null)
            setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void renderLabel(GuiGraphicsExtractor gfx) {
        // The icon is inset 2 pixels on each side of the shorter edge. For example, a 20x20 button
        // gives a 16-pixel icon drawn at offset (20 - 16) / 2 = 2.
        int iconSize = Math.min(getWidth(), getHeight()) - 4;
        int iconX = getX() + (getWidth() - iconSize) / 2;
        int iconY = getY() + (getHeight() - iconSize) / 2;
        // The whole 16x16 texture is drawn, scaled to iconSize.
        gfx.blit(RenderPipelines.GUI_TEXTURED, icon, iconX, iconY, 0, 0, iconSize, iconSize, 16, 16, 16, 16);
    }
}
