/*
 * Runs after every ModelPart.translateAndRotate, passing the part and its transformed pose stack
 * first to the Fresh Animations head capture, then to the Ender Dragon hat renderer.
 */
package com.sybeza.hats.mixin;

import com.sybeza.hats.client.compat.FreshAnimationsHatCompat;
import com.sybeza.hats.client.render.EnderDragonHatRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelPart.class)
public abstract class ModelPartMixin {
    @Inject(method = "translateAndRotate", at = @At("TAIL"))
    private void hats$captureFreshHead(PoseStack poseStack, CallbackInfo ci) {
        ModelPart self = (ModelPart) (Object) this;
        // At TAIL the part's own translation and rotation are already on the pose stack, and both
        // consumers see that same state.
        FreshAnimationsHatCompat.captureIfVisualHead(self, poseStack);
        EnderDragonHatRenderer.onHeadTranslated(self, poseStack);
    }
}
