// Stand-in for the game's slime outer layer: draws the translucent outer slime model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class SlimeOuterLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    private final EntityModel<? super S> model;

    public SlimeOuterLayer(RenderLayerParent<S, M> renderer, EntityModel<? super S> model) {
        super(renderer);
        this.model = model;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state,
                       float yRot, float xRot) {
        // Draws even for an invisible slime, which the game's layer skips unless it glows.
        model.setupAnim(state);
        collector.submitModel(model, poseStack, light, OverlayTexture.NO_OVERLAY);
    }
}
