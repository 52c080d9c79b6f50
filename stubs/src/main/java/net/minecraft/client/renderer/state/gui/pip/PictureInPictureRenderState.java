// Stand-in for the game's picture-in-picture GUI render state: a screen box, clipped by a scissor area.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    ScreenRectangle bounds();

    /** The box from (x0, y0) to (x1, y1), cut to the scissor area when one is set; null when nothing is left. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, ScreenRectangle scissorArea) {
        ScreenRectangle box = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        return scissorArea != null ? scissorArea.intersection(box) : box;
    }
}
