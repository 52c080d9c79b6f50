/*
 * Exposes ModelPart's private children map and cube list through generated accessors, with
 * hats$-prefixed names to avoid clashes.
 */
package com.sybeza.hats.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    @Accessor("children")
    Map<String, ModelPart> hats$children();

    @Accessor("cubes")
    List<ModelPart.Cube> hats$cubes();
}
