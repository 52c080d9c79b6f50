// Stand-in for the game's sheep wool layer: draws the adult or baby wool model over the sheep.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class SheepWoolLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends RenderLayer<S, M> {
    private final EntityModel<? super S> adultModel;
    private final EntityModel<? super S> babyModel;

    public SheepWoolLayer(RenderLayerParent<S, M> renderer, EntityModel<? super S> adultModel,
                          EntityModel<? super S> babyModel) {
        super(renderer);
        this.adultModel = adultModel;
        this.babyModel = babyModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state,
                       float yRot, float xRot) {
        // Draws on every call, even for a sheared sheep, and with no dye colour, unlike the game's
        // layer.
        EntityModel<? super S> model = state.isBaby ? babyModel : adultModel;
        model.setupAnim(state);
        collector.submitModel(model, poseStack, light, OverlayTexture.NO_OVERLAY);
    }
}
