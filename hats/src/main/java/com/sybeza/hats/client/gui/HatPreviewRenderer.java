/*
 * Draws a living entity wearing a given hat into a clipped GUI rectangle by changing the entity
 * briefly and then restoring it. It swaps the stack in the entity's HatPart and registers it with
 * ClientHatPreview. It then poses the entity on the ground with a fixed facing, builds a render
 * state with shadow, outline, scale and walk animation neutralised, and passes it to
 * graphics.entity. The finally block restores rotations, ground flag, preview registration and the
 * original hat, even if rendering throws.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.client.render.ClientHatPreview;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HatPreviewRenderer {

    private HatPreviewRenderer() {}

    /**
     * The cell overload puts the feet 54 pixels below the cell's bottom at scale 42, so the clip
     * to the cell, inset by one pixel, shows mainly the upper body and the hat.
     */
    public static void render(GuiGraphicsExtractor graphics, LivingEntity appearance, Item hat,
                              int cellX, int cellY, int cellW, int cellH) {
        if (appearance == null || hat == null) return;
        render(graphics, appearance, new ItemStack(hat), cellX + cellW / 2, cellY + cellH + 54, 42,
                cellX + 1, cellY + 1, cellX + cellW - 1, cellY + cellH - 1);
    }

    public static void render(GuiGraphicsExtractor graphics, LivingEntity appearance, ItemStack hat, int centerX,
                              int footY, int scale, int scissorX1, int scissorY1, int scissorX2, int scissorY2) {
        if (appearance == null || hat == null) return;
        HatPart part = HatManager.get(appearance);
        // The current hat is copied so it can be put back after rendering in place of the preview
        // stack.
        ItemStack original = part != null ? part.getHatStack().copy() : ItemStack.EMPTY;
        if (part != null) part.setHatStack(hat);
        ClientHatPreview.set(appearance.getUUID(), hat);
        ClientHatPreview.begin(hat);

        // Saves the rotations and ground flag that are overwritten for the pose, so finally can
        // restore them.
        float bodyYaw = appearance.yBodyRot, yRot = appearance.getYRot(),
                xRot = appearance.getXRot(), headO = appearance.yHeadRotO, head = appearance.yHeadRot;
        boolean onGround = appearance.onGround();
        appearance.yBodyRot = 180F;
        appearance.setYRot(180F);
        appearance.setXRot(-8F);
        appearance.yHeadRot = 180F;
        appearance.yHeadRotO = 180F;
        appearance.setOnGround(true);
        try {
            graphics.enableScissor(scissorX1, scissorY1, scissorX2, scissorY2);
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(appearance);
            EntityRenderState renderState = renderer.createRenderState(appearance, 1.0F);
            // Shadows and outline glow would spill around the entity in a GUI cell, so both are
            // cleared.
            renderState.shadowPieces.clear();
            renderState.outlineColor = 0;
            if (renderState instanceof LivingEntityRenderState livingRenderState) {
                // Dividing the box by the entity's scale, then setting the scale to 1, draws
                // scaled mobs at base size. A 0.5-scale entity with a 0.9 box height is treated as
                // 1.8 tall.
                livingRenderState.boundingBoxWidth /= livingRenderState.scale;
                livingRenderState.boundingBoxHeight /= livingRenderState.scale;
                livingRenderState.scale = 1F;
                livingRenderState.walkAnimationPos = 0F;
                livingRenderState.walkAnimationSpeed = 0F;
            }
            // The Z half-turn flips the model to match the GUI's downward y axis. The -25 degree Y
            // turn gives an angled view instead of a flat front view.
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraAngle = new Quaternionf().rotateY((float) Math.toRadians(-25));
            // Moves the model up by half its box height, so it is centred on the point computed
            // below.
            Vector3f translation = new Vector3f(0F, renderState.boundingBoxHeight / 2F, 0F);
            float halfH = renderState.boundingBoxHeight * scale / 2F;
            float halfW = renderState.boundingBoxWidth * scale / 2F;
            // The centre sits half the scaled height above footY. A 1.8-tall box at scale 42 gives
            // halfH 37.8, so footY 100 gives centreY 62.
            int centerY = Math.round(footY - halfH);
            int pad = scale;
            // The drawing bounds are padded on each side by the scale, giving room for parts
            // outside the box, such as the hat.
            int x0 = Math.round(centerX - halfW) - pad, x1 = Math.round(centerX + halfW) + pad,
                    y0 = Math.round(centerY - halfH) - pad, y1 = Math.round(centerY + halfH) + pad;
            graphics.entity(renderState, scale, translation, rotation, cameraAngle, x0, y0, x1, y1);
            graphics.disableScissor();
        } finally {
            appearance.yBodyRot = bodyYaw;
            appearance.setYRot(yRot);
            appearance.setXRot(xRot);
            appearance.yHeadRotO = headO;
            appearance.yHeadRot = head;
            appearance.setOnGround(onGround);
            // The preview render state is ended before the entity's registration is cleared, which
            // reverses the set-then-begin order above.
            ClientHatPreview.end();
            ClientHatPreview.clear(appearance.getUUID());
            if (part != null) part.setHatStack(original);
        }
    }

}
