package com.sybeza.hats.client.tabula;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Emits one Tabula cube as six textured quads with box UV mapping: the texture offset is the
 * top-left of the usual unfolded box (sides in a row under the top and bottom faces), sized by the
 * cube's dimensions in model pixels. Positions are in blocks; inflation grows the box without
 * changing its UVs.
 */
public final class TabulaCubeRenderer {
    private TabulaCubeRenderer() {
    }

    /**
     * @param ox origin (min corner) in blocks
     * @param sx size in blocks, before inflation
     * @param ix inflation in blocks, added on every side
     * @param texU texture offset in pixels
     * @param dimX size in model pixels, used only for the UV layout
     * @param mirror mirrors the box in X, as Tabula's mirror flag does
     * @param zeroX the cube is flat in X: only its two X faces are drawn, as a two-sided plane
     */
    public static void renderCube(PoseStack poseStack, VertexConsumer consumer,
                                  float ox, float oy, float oz,
                                  float sx, float sy, float sz,
                                  float ix, float iy, float iz,
                                  float texU, float texV,
                                  float dimX, float dimY, float dimZ,
                                  int texW, int texH,
                                  int packedLight, int packedOverlay,
                                  float r, float g, float b, float a,
                                  boolean mirror,
                                  boolean zeroX, boolean zeroY, boolean zeroZ) {
        // Inflation is added on both sides. An origin of 0, a size of 0.5 and an inflation of
        // 0.0625 give x from -0.0625 to 0.5625.
        float x0 = ox - ix;
        float y0 = oy - iy;
        float z0 = oz - iz;
        float x1 = ox + sx + ix;
        float y1 = oy + sy + iy;
        float z1 = oz + sz + iz;
        // Swapping the X ends turns every n/p corner name in X around, so the west and east quads
        // trade places in space.
        if (mirror) {
            float t = x0;
            x0 = x1;
            x1 = t;
        }

        // The eight corners, named by which end of each axis they sit on (n = min, p = max).
        float[] nnn = {x0, y0, z0};
        float[] pnn = {x1, y0, z0};
        float[] ppn = {x1, y1, z0};
        float[] npn = {x0, y1, z0};
        float[] nnp = {x0, y0, z1};
        float[] pnp = {x1, y0, z1};
        float[] ppp = {x1, y1, z1};
        float[] npp = {x0, y1, z1};

        // Box UV columns and rows, in pixels.
        float u0 = texU;
        // For an 8x8x8 cube at texU 0 the columns are 0, 8, 16, 24, 24 and 32. At texV 0 the rows
        // are 0, 8 and 16.
        float u1 = texU + dimZ;
        float u2 = texU + dimZ + dimX;
        float u3 = texU + dimZ + dimX + dimX;
        float u4 = texU + dimZ + dimX + dimZ;
        float u5 = texU + dimZ + dimX + dimZ + dimX;
        float v0 = texV;
        float v1 = texV + dimZ;
        float v2 = texV + dimZ + dimY;

        // Packed as ARGB bytes. Each channel is rounded and saturated, so 0.5 gives 128, 1.2 gives
        // 255 and -0.1 gives 0.
        int color = (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        PoseStack.Pose pose = poseStack.last();
        Face face = new Face(pose, consumer, texW, texH, mirror, color, packedLight, packedOverlay);

        // A flat axis keeps only the two faces across it; the faces along it would be slivers.
        if (!zeroX && !zeroZ) {
            face.quad(new float[][] {pnp, nnp, nnn, pnn}, u1, v0, u2, v1, 0, -1, 0); // down
            face.quad(new float[][] {ppn, npn, npp, ppp}, u2, v1, u3, v0, 0, 1, 0);  // up
        }
        if (!zeroY && !zeroZ) {
            face.quad(new float[][] {nnn, nnp, npp, npn}, u0, v1, u1, v2, -1, 0, 0); // west
            face.quad(new float[][] {pnp, pnn, ppn, ppp}, u2, v1, u4, v2, 1, 0, 0);  // east
        }
        if (!zeroX && !zeroY) {
            face.quad(new float[][] {pnn, nnn, npn, ppn}, u1, v1, u2, v2, 0, 0, -1); // north
            face.quad(new float[][] {nnp, pnp, ppp, npp}, u4, v1, u5, v2, 0, 0, 1);  // south
        }
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel * 255.0F)));
    }

    private record Face(PoseStack.Pose pose, VertexConsumer consumer, int texW, int texH,
                        boolean mirror, int color, int light, int overlay) {

        /**
         * Corners run from the (uA, vA) corner round to (uB, vA) ... as in the game's own model
         * cubes; a mirrored cube reverses the winding and flips the X normal.
         */
        void quad(float[][] corners, float uA, float vA, float uB, float vB, float nx, float ny, float nz) {
            // Pixel coordinates become 0..1 fractions of the texture, so u = 16 on a 64-wide
            // texture is 0.25.
            float[][] uvs = {
                    {uB / texW, vA / texH},
                    {uA / texW, vA / texH},
                    {uA / texW, vB / texH},
                    {uB / texW, vB / texH}
            };
            float normalX = mirror ? -nx : nx;
            for (int i = 0; i < 4; i++) {
                // Walking the corners backwards keeps the quad facing outward after the X ends
                // were swapped.
                int k = mirror ? 3 - i : i;
                float[] p = corners[k];
                consumer.addVertex(pose, p[0], p[1], p[2])
                        .setColor(color)
                        .setUv(uvs[k][0], uvs[k][1])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, normalX, ny, nz);
            }
        }
    }
}
