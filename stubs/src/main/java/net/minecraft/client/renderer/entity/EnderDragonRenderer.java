// Stand-in for the game's ender dragon renderer: no layer list, draws its model's part tree.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon, EnderDragonRenderState> {
    private final EntityModel<EnderDragonRenderState> model;

    public EnderDragonRenderer(EntityRendererProvider.Context context, EntityModel<EnderDragonRenderState> model) {
        super(context);
        this.model = model;
    }

    @Override
    public EnderDragonRenderState createRenderState() {
        return new EnderDragonRenderState();
    }

    @Override
    public void submit(EnderDragonRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        collector.submitModel(model, poseStack, state.lightCoords, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
