/*
 * Draws a button with the vanilla button sprite picked from its state, then a centred text label
 * on top. Subclasses change the label drawing through renderLabel or the sprite choice through
 * buttonState.
 */
package com.sybeza.hats.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class HatsButton extends Button {
    public HatsButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public static HatsButton create(int x, int y, int width, int height, Component message, OnPress onPress) {
        return new HatsButton(x, y, width, height, message, onPress);
    }

    /**
     * An inactive button maps to CLICK, which HatsWidgets draws with the disabled sprite.
     * Otherwise, mouse hover or keyboard focus selects the highlighted sprite.
     */
    protected HatsWidgets.ButtonState buttonState() {
        if (!active) return HatsWidgets.ButtonState.CLICK;
        return isHoveredOrFocused()
                ? HatsWidgets.ButtonState.HOVER
                : HatsWidgets.ButtonState.IDLE;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        HatsWidgets.renderMinecraftStyleButton(gfx, getX(), getY(), getWidth(), getHeight(), buttonState());
        renderLabel(gfx);
    }

    protected void renderLabel(GuiGraphicsExtractor gfx) {
        // An empty message skips text drawing, so a blank label draws no text.
        if (getMessage().getString().isEmpty())
            return;

        Font font = Minecraft.getInstance().font;
        // -1 is opaque white in packed ARGB. Inactive buttons use the other packed colour instead.
        int color = active ? -1 : -6250336;
        // Centres the text vertically as if it were 8 pixels tall; for example, a height of 20
        // gives a top offset of (20 - 8) / 2 = 6.
        gfx.centeredText(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, color);
    }
}
