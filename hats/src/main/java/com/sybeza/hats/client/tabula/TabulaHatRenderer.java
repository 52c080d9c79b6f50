/*
 * Draws a hat item's Tabula model tree, with the stack supplying the definition, a tint colour and
 * alpha, the set of accessories shown, and whether glint is on. Each of the two public entry pairs
 * has a twin: one writes vertices straight into a MultiBufferSource, and the other hands geometry
 * to a SubmitNodeCollector as callbacks. Both recurse from the root definition into its shown
 * accessories, where a shown accessory may hide named bones of its parent. Each model's bones are
 * then walked with push/pop on one pose stack, with pixel units divided by 16 into block units
 * before cubes reach TabulaCubeRenderer.
 */
package com.sybeza.hats.client.tabula;

import com.sybeza.hats.common.hat.HatAccessories;
import com.sybeza.hats.common.hat.HatColor;
import com.sybeza.hats.common.hat.HatGlint;
import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHatModelData;
import com.sybeza.hats.common.tabula.TabulaHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class TabulaHatRenderer {
    private TabulaHatRenderer() {
    }

    /**
     * Immediate-mode entry; returns without drawing anything if the stack does not resolve to a
     * definition.
     */
    public static void render(PoseStack poseStack,
                              MultiBufferSource buffer,
                              int packedLight,
                              int packedOverlay,
                              ItemStack stack,
                              float scaleMultiplier) {
        TabulaHatDefinition root = TabulaHats.from(stack);
        if (root == null) {
            return;
        }

        int color = HatColor.get(stack);
        // Unpacks 0xRRGGBB into 0..1 floats, e.g. 0xFF8000 gives r = 1.0, g = 128/255 ≈ 0.502, b =
        // 0.0; alpha comes from a separate call, not from the top byte.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float a = HatColor.alpha(stack) / 255.0F;
        float[] rgba = {r, g, b, a};

        // Copied into a HashSet, so each membership check during the recursion is a hash lookup.
        Set<String> showing = new HashSet<>(HatAccessories.showing(stack));
        boolean foil = HatGlint.get(stack);

        // Paired with popPose below so the scale does not leak into the caller's pose; the scale
        // call is skipped only when the multiplier is exactly 1.
        poseStack.pushPose();
        if (scaleMultiplier != 1.0F) {
            poseStack.scale(scaleMultiplier, scaleMultiplier, scaleMultiplier);
        }

        renderTree(poseStack, buffer, packedLight, packedOverlay, root, showing, rgba, foil);

        poseStack.popPose();
    }

    /**
     * Same flow as the buffer overload, but vertices are produced inside callbacks handed to the
     * collector.
     */
    public static void render(PoseStack poseStack,
                              SubmitNodeCollector submitNodeCollector,
                              int packedLight,
                              int packedOverlay,
                              ItemStack stack,
                              float scaleMultiplier) {
        TabulaHatDefinition root = TabulaHats.from(stack);
        if (root == null) {
            return;
        }

        int color = HatColor.get(stack);
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        float a = HatColor.alpha(stack) / 255.0F;
        float[] rgba = {r, g, b, a};

        Set<String> showing = new HashSet<>(HatAccessories.showing(stack));
        boolean foil = HatGlint.get(stack);

        poseStack.pushPose();
        if (scaleMultiplier != 1.0F) {
            poseStack.scale(scaleMultiplier, scaleMultiplier, scaleMultiplier);
        }

        renderTree(poseStack, submitNodeCollector, packedLight, packedOverlay, root, showing, rgba, foil);

        poseStack.popPose();
    }

    private static void renderTree(PoseStack poseStack,
                                   MultiBufferSource buffer,
                                   int packedLight,
                                   int packedOverlay,
                                   TabulaHatDefinition def,
                                   Set<String> showing,
                                   float[] rgba,
                                   boolean foil) {
        // Only direct children that are shown contribute, and the set applies only to this
        // definition's own model; each child builds its own set from its children when recursed
        // into.
        Set<String> hideParentParts = new HashSet<>();
        for (TabulaHatDefinition child : def.accessories) {
            if (showing.contains(child.id)) {
                hideParentParts.addAll(child.hideParentParts);
            }
        }

        // If this model has no data or texture, renderModel returns early, but its shown
        // accessories below are still drawn.
        renderModel(poseStack, buffer, packedLight, packedOverlay, def, rgba, hideParentParts, foil);

        // An accessory missing from showing is skipped along with its whole subtree, even if its
        // own accessories are listed; shown ones reuse the current pose with no push, so they
        // share the root transform and scale.
        for (TabulaHatDefinition child : def.accessories) {
            if (!showing.contains(child.id)) {
                continue;
            }
            renderTree(poseStack, buffer, packedLight, packedOverlay, child, showing, rgba, foil);
        }
    }

    private static void renderTree(PoseStack poseStack,
                                   SubmitNodeCollector submitNodeCollector,
                                   int packedLight,
                                   int packedOverlay,
                                   TabulaHatDefinition def,
                                   Set<String> showing,
                                   float[] rgba,
                                   boolean foil) {
        Set<String> hideParentParts = new HashSet<>();
        for (TabulaHatDefinition child : def.accessories) {
            if (showing.contains(child.id)) {
                hideParentParts.addAll(child.hideParentParts);
            }
        }

        renderModel(poseStack, submitNodeCollector, packedLight, packedOverlay, def, rgba, hideParentParts, foil);

        for (TabulaHatDefinition child : def.accessories) {
            if (!showing.contains(child.id)) {
                continue;
            }
            renderTree(poseStack, submitNodeCollector, packedLight, packedOverlay, child, showing, rgba, foil);
        }
    }

    private static void renderModel(PoseStack poseStack,
                                    MultiBufferSource buffer,
                                    int packedLight,
                                    int packedOverlay,
                                    TabulaHatDefinition def,
                                    float[] rgba,
                                    Set<String> hiddenParts,
                                    boolean foil) {
        TabulaHatModelData modelData = def.modelData();
        Identifier texture = TabulaHatTextureManager.getTexture(def);
        if (modelData == null || texture == null) {
            return;
        }

        // cull is a Boolean, so null counts as false and selects the non-culling translucent type.
        boolean cull = def.cull != null && def.cull;
        RenderType renderType = cull
                ? TabulaHatRenderTypes.hatTranslucentCull(texture)
                : TabulaHatRenderTypes.hatTranslucent(texture);
        // foil asks for a consumer that also writes the glint layer, so one bone pass yields both.
        VertexConsumer consumer = ItemFeatureRenderer.getFoilBuffer(buffer, renderType, false, foil);
        for (TabulaHatModelData.Bone bone : modelData.roots) {
            renderBone(bone, poseStack, consumer, packedLight, packedOverlay, rgba,
                    modelData.textureWidth, modelData.textureHeight, hiddenParts);
        }
    }

    private static void renderModel(PoseStack poseStack,
                                    SubmitNodeCollector submitNodeCollector,
                                    int packedLight,
                                    int packedOverlay,
                                    TabulaHatDefinition def,
                                    float[] rgba,
                                    Set<String> hiddenParts,
                                    boolean foil) {
        TabulaHatModelData modelData = def.modelData();
        Identifier texture = TabulaHatTextureManager.getTexture(def);
        if (modelData == null || texture == null) {
            return;
        }

        boolean cull = def.cull != null && def.cull;
        RenderType renderType = cull
                ? TabulaHatRenderTypes.hatTranslucentCull(texture)
                : TabulaHatRenderTypes.hatTranslucent(texture);

        // The collector path has no combined foil consumer; submitBones adds glint as a second
        // submission instead.
        submitBones(submitNodeCollector, poseStack, renderType, foil, modelData, hiddenParts, rgba, packedLight, packedOverlay);
    }

    /**
     * Draws bare model data with no definition tree: white at full alpha, always the culling
     * render type, and a null hiddenParts hides nothing.
     */
    public static void renderModelData(PoseStack poseStack,
                                       MultiBufferSource buffer,
                                       int packedLight,
                                       int packedOverlay,
                                       TabulaHatModelData modelData,
                                       Identifier texture,
                                       Set<String> hiddenParts,
                                       boolean foil) {
        if (modelData == null || texture == null) {
            return;
        }
        float[] rgba = {1.0F, 1.0F, 1.0F, 1.0F};
        VertexConsumer consumer = ItemFeatureRenderer.getFoilBuffer(
                buffer, TabulaHatRenderTypes.hatTranslucentCull(texture), false, foil);
        // Set.of() stands in for null so renderBone can call contains without a null check.
        Set<String> parts = hiddenParts == null ? Set.of() : hiddenParts;
        for (TabulaHatModelData.Bone bone : modelData.roots) {
            renderBone(bone, poseStack, consumer, packedLight, packedOverlay, rgba,
                    modelData.textureWidth, modelData.textureHeight, parts);
        }
    }

    /**
     * Collector twin of the method above, with the same defaults.
     */
    public static void renderModelData(PoseStack poseStack,
                                       SubmitNodeCollector submitNodeCollector,
                                       int packedLight,
                                       int packedOverlay,
                                       TabulaHatModelData modelData,
                                       Identifier texture,
                                       Set<String> hiddenParts,
                                       boolean foil) {
        if (modelData == null || texture == null) {
            return;
        }
        float[] rgba = {1.0F, 1.0F, 1.0F, 1.0F};
        Set<String> parts = hiddenParts == null ? Set.of() : hiddenParts;
        RenderType renderType = TabulaHatRenderTypes.hatTranslucentCull(texture);
        submitBones(submitNodeCollector, poseStack, renderType, foil, modelData, parts, rgba, packedLight, packedOverlay);
    }

    /**
     * Submits one geometry callback with the model's render type and, when foil is set, a second
     * that draws the same bones with the entity glint type.
     */
    private static void submitBones(SubmitNodeCollector submitNodeCollector,
                                    PoseStack poseStack,
                                    RenderType renderType,
                                    boolean foil,
                                    TabulaHatModelData modelData,
                                    Set<String> hiddenParts,
                                    float[] rgba,
                                    int packedLight,
                                    int packedOverlay) {
        submitNodeCollector.submitCustomGeometry(
                poseStack,
                renderType,
                (pose, consumer) -> drawRoots(pose, consumer, modelData, hiddenParts, rgba, packedLight, packedOverlay)
        );
        if (foil) {
            submitNodeCollector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.entityGlint(),
                    (pose, consumer) -> drawRoots(pose, consumer, modelData, hiddenParts, rgba, packedLight, packedOverlay)
            );
        }
    }

    /**
     * The collector supplies a single Pose rather than a stack, so a fresh PoseStack seeded with
     * it lets renderBone push and pop freely without touching the caller's stack.
     */
    private static void drawRoots(PoseStack.Pose pose,
                                  VertexConsumer consumer,
                                  TabulaHatModelData modelData,
                                  Set<String> hiddenParts,
                                  float[] rgba,
                                  int packedLight,
                                  int packedOverlay) {
        PoseStack tempStack = new PoseStack();
        tempStack.last().set(pose);
        for (TabulaHatModelData.Bone bone : modelData.roots) {
            renderBone(bone, tempStack, consumer, packedLight, packedOverlay, rgba,
                    modelData.textureWidth, modelData.textureHeight, hiddenParts);
        }
    }

    /**
     * Recursively draws a bone, its cubes and its child bones; an invisible bone, or one whose
     * name is in hiddenParts, is skipped together with its whole subtree.
     */
    private static void renderBone(TabulaHatModelData.Bone bone,
                                   PoseStack poseStack,
                                   VertexConsumer consumer,
                                   int packedLight,
                                   int packedOverlay,
                                   float[] rgba,
                                   int texW,
                                   int texH,
                                   Set<String> hiddenParts) {
        if (!bone.visible || hiddenParts.contains(bone.name)) {
            return;
        }

        poseStack.pushPose();

        // Pivots are in pixels; 16 pixels make one block, so a pivot of 8 becomes 0.5.
        float px = bone.pivotX / 16.0F;
        float py = bone.pivotY / 16.0F;
        float pz = bone.pivotZ / 16.0F;

        // The pose becomes T·Rz·Ry·Rx, so a vertex is rotated about X first, then Y, then Z, all
        // in radians around the pivot.
        poseStack.translate(px, py, pz);
        poseStack.mulPose(Axis.ZP.rotation(bone.rotZ));
        poseStack.mulPose(Axis.YP.rotation(bone.rotY));
        poseStack.mulPose(Axis.XP.rotation(bone.rotX));

        if (!bone.cubes.isEmpty()) {
            // A positive per-bone texture size overrides the model-level one for this bone's cubes
            // only.
            int boneTexW = bone.texW > 0 ? bone.texW : texW;
            int boneTexH = bone.texH > 0 ? bone.texH : texH;
            for (TabulaHatModelData.Cube cube : bone.cubes) {
                renderCube(cube, poseStack, consumer, packedLight, packedOverlay, rgba,
                        bone.mirror || cube.mirror, boneTexW, boneTexH);
            }
        }

        // Children receive the model-level texture size, not this bone's override; the pose still
        // holds this bone's transform until popPose.
        for (TabulaHatModelData.Bone child : bone.children) {
            renderBone(child, poseStack, consumer, packedLight, packedOverlay, rgba,
                    texW, texH, hiddenParts);
        }

        poseStack.popPose();
    }

    /**
     * Converts one cube from pixel units to block units and forwards it, along with its UVs, to
     * TabulaCubeRenderer.
     */
    private static void renderCube(TabulaHatModelData.Cube cube,
                                   PoseStack poseStack,
                                   VertexConsumer consumer,
                                   int packedLight,
                                   int packedOverlay,
                                   float[] rgba,
                                   boolean mirror,
                                   int texW,
                                   int texH) {
        float ox = cube.originX / 16.0F;
        float oy = cube.originY / 16.0F;
        float oz = cube.originZ / 16.0F;
        float sx = cube.sizeX / 16.0F;
        float sy = cube.sizeY / 16.0F;
        float sz = cube.sizeZ / 16.0F;
        float ix = cube.inflateX / 16.0F;
        float iy = cube.inflateY / 16.0F;
        float iz = cube.inflateZ / 16.0F;

        // An axis of size 0 is shifted by half a tiny amount and drawn as a plane of that tiny size.
        boolean zeroX = sx == 0.0F;
        boolean zeroY = sy == 0.0F;
        boolean zeroZ = sz == 0.0F;
        float flatEps = 5e-05F;
        if (zeroX) {
            ox -= flatEps;
            sx = 0.0001F;
        }
        if (zeroY) {
            oy -= flatEps;
            sy = 0.0001F;
        }
        if (zeroZ) {
            oz -= flatEps;
            sz = 0.0001F;
        }

        // The original pixel sizes, zeros included, are passed for UV layout, while the possibly
        // widened block sizes set the geometry; the zero flags tell the cube renderer which axes
        // were flat.
        TabulaCubeRenderer.renderCube(
                poseStack,
                consumer,
                ox,
                oy,
                oz,
                sx,
                sy,
                sz,
                ix,
                iy,
                iz,
                cube.texU,
                cube.texV,
                cube.sizeX,
                cube.sizeY,
                cube.sizeZ,
                texW,
                texH,
                packedLight,
                packedOverlay,
                rgba[0],
                rgba[1],
                rgba[2],
                rgba[3],
                mirror,
                zeroX,
                zeroY,
                zeroZ
        );
    }
}
