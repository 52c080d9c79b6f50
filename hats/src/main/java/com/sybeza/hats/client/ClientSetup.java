/*
 * Registers a resource reload listener for Fresh Animations compatibility and makes sure every
 * living-entity renderer draws this mod's hat layer. When renderer layers are being added, it
 * visits each player skin renderer and every renderer in the dispatcher's map. For each one it
 * adds the hat layer once, swaps each CustomHeadLayer in place for a SkipModHatHeadLayer wrapping
 * it, and then lets SkinLayers3dHatCompat reposition the hat layer. All layer access goes through
 * layersOf, which reads the renderer's private layer list by reflection and edits that list
 * directly.
 */
package com.sybeza.hats.client;

import com.sybeza.hats.client.compat.FreshAnimationsHatCompat;
import com.sybeza.hats.client.compat.SkinLayers3dHatCompat;
import com.sybeza.hats.client.render.HatRenderLayer;
import com.sybeza.hats.client.render.SkipModHatHeadLayer;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void registerReloadListeners(AddClientReloadListenersEvent event) {
        // The cast lets the static method reference stand in as the reload listener, registered
        // under an id in the "hats" namespace.
        event.addListener(
                Identifier.fromNamespaceAndPath("hats", "fresh_animations"),
                (ResourceManagerReloadListener) FreshAnimationsHatCompat::onResourceManagerReload);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerModelType skin : event.getSkins()) {
            addIfMissing(event.getPlayerRenderer(skin));
        }
        // Running addIfMissing twice on the same renderer adds no second hat layer and wraps no
        // head layer twice.
        Minecraft.getInstance().getEntityRenderDispatcher().renderers.values().forEach(ClientSetup::addIfMissing);
    }

    static void addIfMissing(EntityRenderer<?, ?> renderer) {
        // Renderers that are not living-entity renderers are left untouched.
        if (renderer instanceof LivingEntityRenderer<?, ?, ?> livingRenderer) {
            if (!alreadyHasHatLayer(livingRenderer)) {
                livingRenderer.addLayer(new HatRenderLayer(livingRenderer));
            }
            // Wrapping and reordering run even when the hat layer was already present, so a
            // renderer seen a second time is still brought into shape.
            wrapCustomHeadLayer(livingRenderer);
            orderHatLayerAfterSkinLayersHead(livingRenderer);
        }
    }

    /**
     * Replaces {@link CustomHeadLayer} entries with {@link SkipModHatHeadLayer} wrappers.
     */
    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    private static void wrapCustomHeadLayer(LivingEntityRenderer<?, ?, ?> renderer) {
        List<?> layers = layersOf(renderer);
        // Using set keeps the list size fixed, so indexes stay valid, and each wrapper takes its
        // original layer's slot, so render order is kept.
        for (int i = 0; i < layers.size(); i++) {
            Object layer = layers.get(i);
            // The second test stops an existing wrapper from being wrapped again on a repeat pass.
            if (layer instanceof CustomHeadLayer && !(layer instanceof SkipModHatHeadLayer)) {
                ((List) layers).set(
                        i,
                        new SkipModHatHeadLayer<>(
                                (LivingEntityRenderer) renderer, (RenderLayer) layer));
            }
        }
    }

    private static boolean alreadyHasHatLayer(LivingEntityRenderer<?, ?, ?> renderer) {
        for (Object layer : layersOf(renderer)) {
            if (layer instanceof HatRenderLayer<?, ?>) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves this mod's hat layer immediately after SkinLayers3D's skin head (if present).
     */
    private static void orderHatLayerAfterSkinLayersHead(LivingEntityRenderer<?, ?, ?> renderer) {
        List<?> layers = layersOf(renderer);
        // Only the first hat layer found is handed on for moving.
        for (Object layer : layers) {
            if (layer instanceof HatRenderLayer<?, ?>) {
                SkinLayers3dHatCompat.moveHatLayerAfterSkinHead(layers, layer);
                return;
            }
        }
    }

    private static List<?> layersOf(LivingEntityRenderer<?, ?, ?> renderer) {
        // The two known field names are tried in order before falling back to a scan.
        for (var name : new String[] {"layers", "f_115291_"}) {
            try {
                Field field = LivingEntityRenderer.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(renderer);
                if (value instanceof List<?> list) {
                    return list;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // The fallback returns the first declared field of List type that holds a list; the order
        // of getDeclaredFields is not specified.
        for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
            if (!List.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(renderer);
                if (value instanceof List<?> list) {
                    return list;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // With no list found, the caller loops do nothing and alreadyHasHatLayer returns false.
        return List.of();
    }
}
