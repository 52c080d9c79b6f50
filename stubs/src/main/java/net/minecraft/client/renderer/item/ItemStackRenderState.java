// Stand-in for the game's item render state: layers of quads or a special renderer, submitted on demand.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3fc;

public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean oversizedInGui;

    public void clear() {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].clear();
        }
        activeLayerCount = 0;
        modelIdentity.clear();
        oversizedInGui = false;
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    public void setOversizedInGui(boolean oversizedInGui) {
        this.oversizedInGui = oversizedInGui;
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            LayerRenderState[] grown = new LayerRenderState[layers.length * 2];
            System.arraycopy(layers, 0, grown, 0, layers.length);
            for (int i = layers.length; i < grown.length; i++) {
                grown[i] = new LayerRenderState();
            }
            layers = grown;
        }
        return layers[activeLayerCount++];
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(poseStack, collector, light, overlay, outlineColor);
        }
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        private boolean usesBlockLight;
        private Supplier<Vector3fc[]> extents;
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argumentForSpecialRendering;

        void clear() {
            quads.clear();
            itemTransform = ItemTransform.NO_TRANSFORM;
            usesBlockLight = false;
            extents = null;
            specialRenderer = null;
            argumentForSpecialRendering = null;
        }

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        public void setItemTransform(ItemTransform itemTransform) {
            this.itemTransform = itemTransform;
        }

        public void setUsesBlockLight(boolean usesBlockLight) {
            this.usesBlockLight = usesBlockLight;
        }

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argumentForSpecialRendering = argument;
        }

        /** Applies the item transform, centres the unit item box, then draws the special model or the quads. */
        void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            poseStack.pushPose();
            // Always passes false for the left-hand flag; the game passes whether the item is held
            // in the left hand, which mirrors the transform.
            itemTransform.apply(false, poseStack.last());
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            if (specialRenderer != null) {
                // hasFoil is always false here, so a special-model item never shows glint.
                specialRenderer.submit(argumentForSpecialRendering, poseStack, collector, light, overlay, false,
                        outlineColor);
            } else {
                // Every layer goes out on the translucent item sheet with no tint or foil, where
                // the game uses each layer's own render type, tints and foil type.
                collector.submitItem(poseStack, quads, Sheets.translucentItemSheet(), light, overlay,
                        List.copyOf(modelIdentity));
            }
            poseStack.popPose();
        }
    }
}
