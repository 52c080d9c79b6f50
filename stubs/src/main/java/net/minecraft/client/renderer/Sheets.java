// Stand-in for the game's texture-sheet render types: the item sheet the hats mod draws on.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

public final class Sheets {
    private static final RenderType TRANSLUCENT_ITEM_SHEET = new RenderType("translucent_item_sheet", null);

    private Sheets() {
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM_SHEET;
    }
}
