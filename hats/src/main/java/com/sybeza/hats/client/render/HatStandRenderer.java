package com.sybeza.hats.client.render;

import com.sybeza.hats.client.tabula.TabulaHatPlacement;
import com.sybeza.hats.client.tabula.TabulaHatRenderer;
import com.sybeza.hats.common.hatstand.HatStandEntity;
import com.sybeza.hats.common.tabula.TabulaHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the hat a hat stand holds, sitting on the stand's top as on a player's head and turned
 * the way the stand faces. The stand itself has no model of its own.
 */
public class HatStandRenderer extends EntityRenderer<HatStandEntity, HatStandRenderer.State> {

    public HatStandRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HatStandEntity stand, State state, float partialTick) {
        // The base call fills boundingBoxHeight and lightCoords, which submit reads. The hat is
        // copied, so the state keeps its own stack, apart from later changes to the stand's or the
        // preview's.
        super.extractRenderState(stand, state, partialTick);
        // The preview hat of an open stand menu wins over the stand's own hat.
        state.hat = ClientHatPreview.orWorn(stand).copy();
        // Yaw in degrees; submit turns the hat by 180 minus this.
        state.facing = stand.getYRot();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.hat.isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(0.0f, state.boundingBoxHeight, 0.0f);
            // A facing of 0 turns the hat by 180 degrees, and a facing of 90 turns it by 90.
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - state.facing));
            // Into model space (Y down), with the stand's top as the top of a player-sized head.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            submitHat(poseStack, collector, state.hat, state.lightCoords);
            // Popping before the base call hands the pose on as it came in.
            poseStack.popPose();
        }
        // The base call runs whether or not a hat was drawn.
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * Draws {@code hat} on a player-sized head whose top is at the pose's origin, in model space:
     * Tabula hats as their mesh, item hats through their head display transform.
     */
    static void submitHat(PoseStack poseStack, SubmitNodeCollector collector, ItemStack hat, int light) {
        if (TabulaHats.isTabula(hat)) {
            TabulaHatPlacement.applyZFight(poseStack);
            TabulaHatRenderer.render(poseStack, collector, light, OverlayTexture.NO_OVERLAY, hat, 1.0f);
            return;
        }
        // Item hats are placed from the head's centre, half a head below its top.
        poseStack.translate(0.0f, TabulaHatPlacement.HEAD_HALF, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        // With the turn above, this is a scale of (-0.625, -0.625, 0.625). It cancels the
        // model-space flip of X and Y, so the item is drawn unmirrored and upright at 10/16 size.
        poseStack.scale(10.0f / 16.0f, -10.0f / 16.0f, -10.0f / 16.0f);
        HatRenderLayer.submitHatItem(poseStack, collector, hat, light, OverlayTexture.NO_OVERLAY);
    }

    public static class State extends EntityRenderState {
        /**
         * This is EMPTY rather than null, so submit's isEmpty test holds for a state that was
         * never extracted.
         */
        public ItemStack hat = ItemStack.EMPTY;
        public float facing;
    }
}
