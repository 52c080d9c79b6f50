package com.sybeza.hats.mixin;

import net.minecraft.class_3887;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin Invoker to call protected addFeature() on LivingEntityRenderer.
 */
@Mixin(class_922.class)
public interface LivingEntityRendererInvoker {

    /**
     * Exposes the renderer's protected method_4046 so other code can register a feature layer; the
     * boolean result is passed through.
     */
    @Invoker("method_4046")
    boolean hats$invokeAddLayer(class_3887<?, ?> layer);
}
