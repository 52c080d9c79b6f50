package com.sybeza.hats.client.render;

import com.sybeza.hats.client.tabula.TabulaHatPlacement;
import com.sybeza.hats.client.tabula.TabulaHatRenderer;
import com.sybeza.hats.common.tabula.TabulaHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderStateModifiersEvent;

/**
 * Draws the ender dragon's hat. The dragon's renderer has no layer list, so the hat is drawn
 * from the model-part hook the moment the dragon model's head has been posed: the render state
 * records which hat the dragon wears, and the head part is recognised by identity.
 */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class EnderDragonHatRenderer {
    /** The hat of the dragon most recently extracted for drawing; empty draws nothing. */
    private static ItemStack hat = ItemStack.EMPTY;
    /**
     * Light of the last recorded dragon. This starting value applies until a dragon has been
     * extracted.
     */
    private static int light = 15728880;

    /** The renderer the head was read from; a new renderer (after a reload) is read again. */
    private static EntityRenderer<?, ?> headOwner;
    /**
     * Cached findHead result for headOwner. It is null when that renderer has no model with a head
     * child.
     */
    private static ModelPart head;

    private EnderDragonHatRenderer() {}

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerModifier(RegisterRenderStateModifiersEvent event) {
        // Runs as each dragon's render state is extracted, which fills hat and light before the
        // head hook reads them.
        BiConsumer<EnderDragon, EnderDragonRenderState> modifier = EnderDragonHatRenderer::record;
        // The raw cast, with its suppressed warnings, lets the dragon renderer class pair with a
        // modifier typed on the dragon and its state.
        event.registerEntityModifier((Class) EnderDragonRenderer.class, modifier);
    }

    private static void record(EnderDragon dragon, EnderDragonRenderState state) {
        // Copied so later changes to the worn or preview stack do not reach this draw. The fields
        // are static, so with several dragons the one extracted last supplies both hat and light.
        hat = ClientHatPreview.orWorn(dragon).copy();
        light = state.lightCoords;
    }

    /** Called after every model part's translate-and-rotate; acts only for the dragon's head. */
    public static void onHeadTranslated(ModelPart part, PoseStack poseStack) {
        // Compared by identity, so a matching part from another model never counts. A null cached
        // head never matches a real part.
        if (hat.isEmpty() || part != dragonHead()) {
            return;
        }
        // Draws straight into the shared buffer source, not through a collector, using the light
        // recorded at extraction.
        MultiBufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
        // The part's own pose is left as it was, so the rest of the head draws unchanged.
        poseStack.pushPose();
        try {
            // Top centre of the skull cube, and its width against a player head.
            float scale = TabulaHatPlacement.applyGeometryOffset(poseStack, part);
            if (TabulaHats.isTabula(hat)) {
                TabulaHatPlacement.applyZFight(poseStack);
                // The Tabula renderer takes the scale from applyGeometryOffset as an argument
                // instead of from the pose.
                TabulaHatRenderer.render(poseStack, buffer, light, OverlayTexture.NO_OVERLAY, hat, scale);
            } else {
                // Item hats are drawn around the head centre, half a scaled head below the top,
                // facing forward with the item model's head transform.
                poseStack.translate(0.0f, TabulaHatPlacement.HEAD_HALF * scale, 0.0f);
                poseStack.scale(scale, scale, scale);
                poseStack.mulPose(Axis.YP.rotationDegrees(180));
                // Same 10/16 sizing with Y and Z negated as the item path in HatRenderLayer.
                poseStack.scale(10.0f / 16.0f, -10.0f / 16.0f, -10.0f / 16.0f);
                drawItem(poseStack, buffer);
            }
        } catch (Throwable t) {
            // A model whose head cannot be measured just goes without a hat.
        } finally {
            poseStack.popPose();
        }
    }

    private static void drawItem(PoseStack poseStack, MultiBufferSource buffer) {
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft minecraft = Minecraft.getInstance();
        // Resolved as a top item with seed 0 and no entity, so random model variants stay fixed.
        minecraft.getItemModelResolver().updateForTopItem(
                state, hat, ItemDisplayContext.HEAD, minecraft.level, null, 0);
        // One consumer on the translucent item sheet serves every layer.
        VertexConsumer consumer = buffer.getBuffer(Sheets.translucentItemSheet());
        for (ItemStackRenderState.LayerRenderState layer : HatRenderLayer.itemLayers(state)) {
            List<BakedQuad> quads = layer.prepareQuadList();
            if (quads.isEmpty()) {
                continue;
            }
            poseStack.pushPose();
            HatRenderLayer.transformOf(layer).apply(false, poseStack.last());
            // Item geometry spans 0 to 1 and is centred on the transform's pivot.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            HatRenderLayer.emitQuads(poseStack.last(), consumer, quads, light, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    /** The head part of the dragon renderer's model, read again whenever the renderer changes. */
    private static ModelPart dragonHead() {
        // Read on every head call. Comparing renderer identity is what detects a new renderer
        // after a reload.
        EntityRenderer<?, ?> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().renderers.get(EntityType.ENDER_DRAGON);
        if (renderer != headOwner) {
            headOwner = renderer;
            head = renderer == null ? null : findHead(renderer);
        }
        return head;
    }

    private static ModelPart findHead(Object renderer) {
        // Walks the class and its superclasses for EntityModel fields. The first model whose root
        // has a direct child named head wins, so with several models the reflection order of
        // fields decides.
        for (Class<?> c = renderer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!EntityModel.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // A null field value fails the instanceof test, and the scan moves on.
                    if (field.get(renderer) instanceof EntityModel<?> model) {
                        ModelPart root = model.root();
                        if (root.hasChild("head")) {
                            return root.getChild("head");
                        }
                    }
                } catch (ReflectiveOperationException ignored) {
                    // Try the next field.
                }
            }
        }
        return null;
    }
}
