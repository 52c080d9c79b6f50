/*
 * Hooks the EMFModelPart class, named by string and unremapped, so nothing here is linked unless
 * that class is present. Both injections run right after renderLikeVanilla's call that transforms
 * the part's pose stack. One targets that call as m_104299_, the other as translateAndRotate, with
 * the same descriptor. Each hands the part and its transformed pose stack to
 * FreshAnimationsHatCompat.captureIfVisualHead.
 */
package com.sybeza.hats.mixin;

import com.sybeza.hats.client.compat.FreshAnimationsHatCompat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "traben.entity_model_features.models.parts.EMFModelPart", remap = false)
public abstract class EmfModelPartMixin {
    /**
     * require = 0 lets an injection point that matches nothing be skipped instead of failing at
     * load.
     */
    @Inject(
            method = "renderLikeVanilla",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/ModelPart;m_104299_(Lcom/mojang/blaze3d/vertex/PoseStack;)V",
                    shift = At.Shift.AFTER
            ),
            remap = false,
            require = 0
    )
    private void hats$captureAfterEmfTranslateSrg(
            PoseStack poseStack,
            VertexConsumer buffer,
            int light,
            int overlay,
            float red,
            float green,
            float blue,
            float alpha,
            CallbackInfo ci
    ) {
        // The double cast through Object is needed because the mixin class is not typed as
        // ModelPart at compile time.
        FreshAnimationsHatCompat.captureIfVisualHead((ModelPart) (Object) this, poseStack);
    }

    @Inject(
            method = "renderLikeVanilla",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/ModelPart;translateAndRotate(Lcom/mojang/blaze3d/vertex/PoseStack;)V",
                    shift = At.Shift.AFTER
            ),
            remap = false,
            require = 0
    )
    private void hats$captureAfterEmfTranslateOfficial(
            PoseStack poseStack,
            VertexConsumer buffer,
            int light,
            int overlay,
            float red,
            float green,
            float blue,
            float alpha,
            CallbackInfo ci
    ) {
        FreshAnimationsHatCompat.captureIfVisualHead((ModelPart) (Object) this, poseStack);
    }
}
