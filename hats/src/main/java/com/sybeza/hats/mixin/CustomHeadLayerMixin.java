/*
 * Stops the vanilla custom-head layer from drawing an entity's head item when that item is one of
 * this mod's hats. The check runs before the layer submits anything, so a cancel skips the whole
 * layer for that entity.
 */
package com.sybeza.hats.mixin;

import com.sybeza.hats.client.render.HatRenderLayer;
import com.sybeza.hats.common.hat.HatManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CustomHeadLayer.class)
public class CustomHeadLayerMixin {
    // suppress vanilla head-item render so HatRenderLayer is the sole hat renderer
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void hats$skipModHats(PoseStack poseStack, SubmitNodeCollector collector, int light,
                                  LivingEntityRenderState state, float yRot, float xRot, CallbackInfo ci) {
        // The entity comes from render data stored under HatRenderLayer.HAT_ENTITY; when it is
        // absent or the head item is not a mod hat, vanilla rendering continues unchanged.
        LivingEntity entity = state.getRenderData(HatRenderLayer.HAT_ENTITY);
        if (entity != null && HatManager.isModHat(entity.getItemBySlot(EquipmentSlot.HEAD))) {
            ci.cancel();
        }
    }
}
