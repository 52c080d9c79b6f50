package com.sybeza.hats.client.tabula;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Render types for Tabula hat meshes: translucent entity geometry on the hat's own texture, with
 * or without back-face culling (a hat's {@code cull} flag picks the culled one).
 */
public final class TabulaHatRenderTypes {
    private TabulaHatRenderTypes() {
    }

    /** Both sides of every face are drawn, for hats with open or single-plane parts. */
    public static RenderType hatTranslucent(Identifier texture) {
        // Takes only the texture; the caller chooses the cull flag, not this method.
        return RenderTypes.entityTranslucent(texture);
    }

    /** Back faces are culled, so closed hat shapes do not show their insides. */
    public static RenderType hatTranslucentCull(Identifier texture) {
        // Used for every renderModelData call and for definitions whose cull flag is true.
        return RenderTypes.itemEntityTranslucentCull(texture);
    }
}
