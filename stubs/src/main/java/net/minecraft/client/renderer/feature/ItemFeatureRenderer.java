// Stand-in for the game's item feature renderer: the foil-buffer helper the hats mod draws through.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public final class ItemFeatureRenderer {
    private ItemFeatureRenderer() {
    }

    /** The render type's buffer; with glint, every vertex also goes to the glint buffer. */
    public static VertexConsumer getFoilBuffer(MultiBufferSource bufferSource, RenderType renderType,
                                               boolean sheeted, boolean hasFoil) {
        VertexConsumer base = bufferSource.getBuffer(renderType);
        if (!hasFoil) {
            return base;
        }
        // The sheeted flag is ignored and the glint is always entityGlint; the game picks its
        // glint render type from that flag and the render type.
        return new Both(bufferSource.getBuffer(RenderTypes.entityGlint()), base);
    }

    private record Both(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            first.addVertex(x, y, z);
            second.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            first.setColor(red, green, blue, alpha);
            second.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            first.setColor(argb);
            second.setColor(argb);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            first.setUv(u, v);
            second.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            first.setUv1(u, v);
            second.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            first.setUv2(u, v);
            second.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            first.setNormal(x, y, z);
            second.setNormal(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            first.setLineWidth(width);
            second.setLineWidth(width);
            return this;
        }
    }
}
