/*
 * Holds the shared button drawing code. It maps a button's state to one of three vanilla button
 * sprites and stretches that sprite over the button's area.
 */
package com.sybeza.hats.client.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class HatsWidgets {
    public enum ButtonState {
        IDLE, HOVER, CLICK
    }

    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");
    private static final Identifier BUTTON_DISABLED = Identifier.withDefaultNamespace("widget/button_disabled");

    private HatsWidgets() {
    }

    public static void renderMinecraftStyleButton(GuiGraphicsExtractor gfx, int x, int y, int width, int height, ButtonState state) {
        // CLICK selects the disabled sprite. HatsButton reports CLICK for inactive buttons.
        Identifier sprite = switch (state) {
            case IDLE -> BUTTON;
            case HOVER -> BUTTON_HIGHLIGHTED;
            case CLICK -> BUTTON_DISABLED;
        };

        gfx.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
    }
}
