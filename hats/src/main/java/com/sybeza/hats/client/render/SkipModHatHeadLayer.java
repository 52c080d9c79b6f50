package com.sybeza.hats.client.render;

import com.sybeza.hats.common.hat.HatManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stands in for a renderer's {@code CustomHeadLayer}: when the head slot holds one of this mod's
 * hats, {@link HatRenderLayer} draws it, so the vanilla head item is skipped; anything else on the
 * head is drawn by the wrapped layer as before.
 */
public class SkipModHatHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /**
     * The wrapped head layer. It is called with the same arguments whenever no mod hat sits on the
     * head.
     */
    private final RenderLayer<S, M> delegate;

    public SkipModHatHeadLayer(LivingEntityRenderer<?, S, M> parent, RenderLayer<S, M> delegate) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector,
                       int light, S state, float yRot, float xRot) {
        // The entity comes from the render data the hat layer reads; without it the vanilla head
        // item is drawn as usual.
        LivingEntity entity = state.getRenderData(HatRenderLayer.HAT_ENTITY);
        if (entity != null && HatManager.isModHat(entity.getItemBySlot(EquipmentSlot.HEAD))) {
            // Returning here draws nothing from this layer, so the mod hat is not drawn a second
            // time as a head item.
            return;
        }
        delegate.submit(poseStack, collector, light, state, yRot, xRot);
    }
}
