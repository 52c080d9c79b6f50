// Stand-in for the game's ender dragon renderer: no layer list, draws its model's part tree (a head on a body).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon, EnderDragonRenderState> {
    private final EntityModel<EnderDragonRenderState> model;

    public EnderDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new EntityModel<>(createRoot()) {
        };
    }

    /** The dragon's proportions in model pixels: a long body with the head in front of it. */
    private static ModelPart createRoot() {
        ModelPart head = new ModelPart(List.of(new ModelPart.Cube(-8, -8, -16, 8, 8, 0)), Map.of());
        head.setInitialPose(0, 0, -24, 0, 0, 0);
        ModelPart body = new ModelPart(List.of(new ModelPart.Cube(-12, 0, -16, 12, 24, 48)), Map.of());
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", head);
        parts.put("body", body);
        return new ModelPart(List.of(), parts);
    }

    @Override
    public EnderDragonRenderState createRenderState() {
        return new EnderDragonRenderState();
    }

    @Override
    public void submit(EnderDragonRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // The game's dragon renderer also turns the body along the dragon's flight history and
        // draws its eyes, crystal beam and death beams; this stub draws only the two-part model.
        poseStack.pushPose();
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        collector.submitModel(model, poseStack, state.lightCoords, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
