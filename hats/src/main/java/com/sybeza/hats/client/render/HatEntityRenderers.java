/*
 * Hooks entity-renderer registration on the client side only, pairing each entity type from its
 * registry holder with a renderer constructor the game calls with its provider context.
 */
package com.sybeza.hats.client.render;

import com.sybeza.hats.common.hatstand.HatStandRegistry;
import com.sybeza.hats.common.launcher.HatLauncherRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Gives the mod's two entity types, the hat stand and the launched hat, their renderers. */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class HatEntityRenderers {
    /**
     * Holds only a static event handler, so it is never instantiated.
     */
    private HatEntityRenderers() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // This renderer draws just the held hat; the stand has no model.
        event.registerEntityRenderer(HatStandRegistry.HAT_STAND_ENTITY.get(), HatStandRenderer::new);
        event.registerEntityRenderer(HatLauncherRegistry.HAT_ENTITY.get(), HatEntityRenderer::new);
    }
}
