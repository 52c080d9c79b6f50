// Stand-in for the game's vertex buffer: keeps the positions it is given and counts vertices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    public final List<Vector3f> positions = new ArrayList<>();

    public int vertexCount() {
        return positions.size();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    /**
     * All of these setters discard their arguments; the game's buffer builder writes colour, UV,
     * light, normal and similar values into the vertex data.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }
}
