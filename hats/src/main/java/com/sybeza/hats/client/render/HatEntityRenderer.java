package com.sybeza.hats.client.render;

import com.sybeza.hats.client.tabula.TabulaHatPlacement;
import com.sybeza.hats.common.launcher.HatEntity;
import com.sybeza.hats.common.trade.TradeHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a launched hat in flight: the hat its id names, tumbling by the spin the entity keeps.
 */
public class HatEntityRenderer extends EntityRenderer<HatEntity, HatEntityRenderer.State> {

    public HatEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HatEntity hat, State state, float partialTick) {
        super.extractRenderState(hat, state, partialTick);
        // An id with no item gives an empty stack. Submit then skips the hat but still runs the
        // base draw.
        Item item = TradeHats.item(hat.getHatId());
        state.hat = item == null ? ItemStack.EMPTY : new ItemStack(item);
        // Spin is interpolated between the last two ticks so the tumble does not stutter.
        state.rotX = Mth.lerp(partialTick, hat.lastRotX, hat.rotX);
        state.rotY = Mth.lerp(partialTick, hat.lastRotY, hat.rotY);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.hat.isEmpty()) {
            poseStack.pushPose();
            // Tumble about the middle of the 0.4 block hitbox.
            poseStack.translate(0.0f, state.boundingBoxHeight / 2.0f, 0.0f);
            // Yaw is applied before pitch, so the pitch turns about the already yawed axis.
            poseStack.mulPose(Axis.YP.rotationDegrees(state.rotY));
            poseStack.mulPose(Axis.XP.rotationDegrees(state.rotX));
            // Into model space with the hat's head centred on the pivot.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            poseStack.translate(0.0f, -TabulaHatPlacement.HEAD_HALF, 0.0f);
            HatStandRenderer.submitHat(poseStack, collector, state.hat, state.lightCoords);
            poseStack.popPose();
        }
        // Runs after the pop, so the base renderer sees the pose unchanged.
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * Refilled on each extraction with a new stack, never the entity's own.
     */
    public static class State extends EntityRenderState {
        public ItemStack hat = ItemStack.EMPTY;
        public float rotX;
        public float rotY;
    }
}
