// Stand-in for the game's submit-node collector: keeps every submission (render type, pose, vertices).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;

public class SubmitNodeCollector {
    /** Everything submitted, in order. */
    public final List<Submission> submissions = new ArrayList<>();

    /** Runs the geometry at once into a counting buffer and keeps the result. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        BufferBuilder buffer = new BufferBuilder();
        renderer.render(pose, buffer);
        submissions.add(new Submission("custom_geometry", renderType, pose, buffer, null));
    }

    /** Emits the quads of an item layer (four vertices each) under the current pose. */
    public void submitItem(PoseStack poseStack, List<BakedQuad> quads, RenderType renderType, int light, int overlay,
                           Object subject) {
        PoseStack.Pose pose = poseStack.last().copy();
        BufferBuilder buffer = new BufferBuilder();
        for (BakedQuad quad : quads) {
            for (int vertex = 0; vertex < 4; vertex++) {
                buffer.addVertex(pose, quad.position(vertex).x(), quad.position(vertex).y(), quad.position(vertex).z())
                        .setLight(light)
                        .setOverlay(overlay);
            }
        }
        submissions.add(new Submission("item", renderType, pose, buffer, subject));
    }

    /** Emits the cubes of a model's part tree under the current pose. */
    public void submitModel(EntityModel<?> model, PoseStack poseStack, int light, int overlay) {
        BufferBuilder buffer = new BufferBuilder();
        model.root().render(poseStack, buffer, light, overlay);
        // Unlike the game's collector, a model submission here carries no render type, texture or
        // tint.
        submissions.add(new Submission("model", null, poseStack.last().copy(), buffer, model));
    }

    /** What was drawn: kind, render type, pose, the vertices written, and what it shows (item model id, model). */
    public record Submission(String kind, RenderType renderType, PoseStack.Pose pose, BufferBuilder buffer,
                             Object subject) {
        public int vertexCount() {
            return buffer.vertexCount();
        }
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
