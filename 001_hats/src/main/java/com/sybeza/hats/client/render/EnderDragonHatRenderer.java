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
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderStateModifiersEvent;

import org.joml.Vector3fc;

/**
 * Draws the ender dragon's hat. The dragon's renderer has no layer list, so the hat is drawn
 * from the model-part hook the moment the dragon model's head has been posed: the render state
 * records which hat the dragon wears, and the head part is recognised by identity.
 */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class EnderDragonHatRenderer {
    /** The hat of the dragon most recently extracted for drawing; empty draws nothing. */
    private static ItemStack hat = ItemStack.EMPTY;
    private static int light = 15728880;

    /** The renderer the head was read from; a new renderer (after a reload) is read again. */
    private static EntityRenderer<?, ?> headOwner;
    private static ModelPart head;

    private EnderDragonHatRenderer() {}

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerModifier(RegisterRenderStateModifiersEvent event) {
        BiConsumer<EnderDragon, EnderDragonRenderState> modifier = EnderDragonHatRenderer::record;
        event.registerEntityModifier((Class) EnderDragonRenderer.class, modifier);
    }

    private static void record(EnderDragon dragon, EnderDragonRenderState state) {
        hat = ClientHatPreview.orWorn(dragon).copy();
        light = state.lightCoords;
    }

    /** Called after every model part's translate-and-rotate; acts only for the dragon's head. */
    public static void onHeadTranslated(ModelPart part, PoseStack poseStack) {
        if (hat.isEmpty() || part != dragonHead()) {
            return;
        }
        MultiBufferSource buffer = Minecraft.getInstance().renderBuffers().bufferSource();
        // The part's own pose is left as it was, so the rest of the head draws unchanged.
        poseStack.pushPose();
        try {
            // Top centre of the skull cube, and its width against a player head.
            float scale = TabulaHatPlacement.applyGeometryOffset(poseStack, part);
            if (TabulaHats.isTabula(hat)) {
                TabulaHatPlacement.applyZFight(poseStack);
                TabulaHatRenderer.render(poseStack, buffer, light, OverlayTexture.NO_OVERLAY, hat, scale);
            } else {
                // Item hats are drawn around the head centre, half a scaled head below the top,
                // facing forward with the item model's head transform.
                poseStack.translate(0.0f, TabulaHatPlacement.HEAD_HALF * scale, 0.0f);
                poseStack.scale(scale, scale, scale);
                poseStack.mulPose(Axis.YP.rotationDegrees(180));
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
        minecraft.getItemModelResolver().updateForTopItem(
                state, hat, ItemDisplayContext.HEAD, minecraft.level, null, 0);
        VertexConsumer consumer = buffer.getBuffer(Sheets.translucentItemSheet());
        for (ItemStackRenderState.LayerRenderState layer : layers(state)) {
            List<BakedQuad> quads = layer.prepareQuadList();
            if (quads.isEmpty()) {
                continue;
            }
            poseStack.pushPose();
            transformOf(layer).apply(false, poseStack.last());
            // Item geometry spans 0 to 1 and is centred on the transform's pivot.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            PoseStack.Pose pose = poseStack.last();
            for (BakedQuad quad : quads) {
                Vector3fc normal = quad.direction().getUnitVec3f();
                for (int vertex = 0; vertex < 4; vertex++) {
                    Vector3fc position = quad.position(vertex);
                    long packedUv = quad.packedUV(vertex);
                    consumer.addVertex(pose, position.x(), position.y(), position.z())
                            .setColor(quad.bakedColors().color(vertex))
                            .setUv(UVPair.unpackU(packedUv), UVPair.unpackV(packedUv))
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, normal.x(), normal.y(), normal.z());
                }
            }
            poseStack.popPose();
        }
    }

    /** The live layers of a resolved item state (its first activeLayerCount entries). */
    private static List<ItemStackRenderState.LayerRenderState> layers(ItemStackRenderState state) {
        try {
            Field count = ItemStackRenderState.class.getDeclaredField("activeLayerCount");
            Field all = ItemStackRenderState.class.getDeclaredField("layers");
            count.setAccessible(true);
            all.setAccessible(true);
            int n = count.getInt(state);
            ItemStackRenderState.LayerRenderState[] layers = (ItemStackRenderState.LayerRenderState[]) all.get(state);
            return List.of(layers).subList(0, Math.min(n, layers.length));
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    private static ItemTransform transformOf(ItemStackRenderState.LayerRenderState layer) {
        try {
            Field field = ItemStackRenderState.LayerRenderState.class.getDeclaredField("itemTransform");
            field.setAccessible(true);
            if (field.get(layer) instanceof ItemTransform transform) {
                return transform;
            }
        } catch (ReflectiveOperationException ignored) {
            // Drawn without the item's head transform.
        }
        return ItemTransform.NO_TRANSFORM;
    }

    /** The head part of the dragon renderer's model, read again whenever the renderer changes. */
    private static ModelPart dragonHead() {
        EntityRenderer<?, ?> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().renderers.get(EntityType.ENDER_DRAGON);
        if (renderer != headOwner) {
            headOwner = renderer;
            head = renderer == null ? null : findHead(renderer);
        }
        return head;
    }

    private static ModelPart findHead(Object renderer) {
        for (Class<?> c = renderer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!EntityModel.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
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
