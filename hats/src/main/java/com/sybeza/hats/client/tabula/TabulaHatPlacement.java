package com.sybeza.hats.client.tabula;

import com.sybeza.hats.mixin.ModelPartAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Client-side geometry helpers for placing Tabula hats on a model head.
 */
public final class TabulaHatPlacement {

    /** Uniform inflation applied against z-fighting. */
    public static final float Z_FIGHT_INFLATE = 1.005f;

    /** Half the height of a player head, in block units. */
    public static final float HEAD_HALF = 0.25f;

    /** Width of a player head in model units; a head of this width has scale 1. */
    private static final float PLAYER_HEAD_UNITS = 8.0f;

    /** Minimum volume (model units cubed) a cube must have to count as the head cube. */
    private static final float MIN_HEAD_CUBE_VOL = 32f;

    private TabulaHatPlacement() {}

    // ── Shared geometry ──────────────────────────────────────────────────────────

    /**
     * Moves the pose to the top centre of the head cube found in {@code head}, or by
     * {@code -0.5} in Y when none is found.
     *
     * @return the detected head scale, or 1 when none is found
     */
    public static float applyGeometryOffset(PoseStack poseStack, ModelPart head) {
        // Missing values are NaN rather than zero, so each axis can fall back to its own default.
        float[] off = computeHeadOffsets(head);
        // NaN-safe: a missing head cube must not poison the transform matrix.
        poseStack.translate(
                Float.isNaN(off[0]) ? 0f : off[0],
                Float.isNaN(off[1]) ? -0.5f : off[1],
                Float.isNaN(off[2]) ? 0f : off[2]);
        // A NaN scale becomes 1, which is the player-head size.
        return Float.isNaN(off[3]) ? 1f : off[3];
    }

    /**
     * Inflates the hat by {@link #Z_FIGHT_INFLATE} about {@code y = HEAD_HALF} to avoid
     * z-fighting. Call before drawing.
     */
    public static void applyZFight(PoseStack poseStack) {
        // The scale is centred on HEAD_HALF, so the hat grows around that height instead of
        // drifting away from the origin.
        poseStack.translate(0.0, HEAD_HALF, 0.0);
        // A scale of 1.005 makes an 8-unit-wide hat about 0.04 units wider, which is enough to
        // stop z-fighting with the head surface.
        poseStack.scale(Z_FIGHT_INFLATE, Z_FIGHT_INFLATE, Z_FIGHT_INFLATE);
        poseStack.translate(0.0, -HEAD_HALF, 0.0);
    }

    // ── Head-cube probe ──────────────────────────────────────────────────────────

    /**
     * Returns {@code {x, y, z, scale}} for the head: X/Z are the centre and Y the top of the
     * head cube, in block units. The cubes of {@code head} itself are used if it has any,
     * otherwise those of its child with the largest total volume.
     *
     * @return {@code {x, y, z, scale}}; {@code NaN} fields mean "use the caller's default".
     */
    private static float[] computeHeadOffsets(ModelPart head) {
        final float[] nan = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
        if (head == null) return nan;

        // A head carrying its own cubes is measured directly.
        List<ModelPart.Cube> cubes = cubesOf(head);
        // The head's own cubes are already in head space, so no pivot offset is added.
        if (!cubes.isEmpty()) return offsetsFromCubes(cubes, 0f, 0f, 0f);

        // Otherwise measure the heaviest child; its pivot is the sub-space origin.
        Map<String, ModelPart> headKids = childrenOf(head);
        if (headKids.isEmpty()) return nan;
        ModelPart bestChild = null;
        // Starting at 0 means children with no volume are never chosen; if every child has zero
        // volume, the result is all NaN.
        float bestVol = 0f;
        for (ModelPart ch : headKids.values()) {
            float v = totalVolume(ch);
            if (v > bestVol) {
                bestVol = v;
                bestChild = ch;
            }
        }
        if (bestChild == null) return nan;
        // A pivot is given in model units (1/16 block), so dividing by 16 converts it to block
        // units and lines it up with the cube offsets. A child whose volume lies only in its own
        // children is measured the same way, one level down.
        if (cubesOf(bestChild).isEmpty()) {
            float[] inner = computeHeadOffsets(bestChild);
            return new float[] {inner[0] + bestChild.x / 16f, inner[1] + bestChild.y / 16f, inner[2] + bestChild.z / 16f, inner[3]};
        }
        return offsetsFromCubes(cubesOf(bestChild), bestChild.x / 16f, bestChild.y / 16f, bestChild.z / 16f);
    }

    /**
     * Picks the head cube among {@code cubes} (lowest minimum Y with volume at least
     * {@link #MIN_HEAD_CUBE_VOL}, ties going to the larger cube) and returns
     * {@code {x, y, z, scale}} offset by the sub-space origin {@code (px, py, pz)}. Without such a
     * cube, the cubes within 2 units of the topmost one are averaged instead.
     */
    private static float[] offsetsFromCubes(
            List<ModelPart.Cube> cubes, float px, float py, float pz) {
        ModelPart.Cube head = null;
        for (ModelPart.Cube c : cubes) {
            // Cubes below 32 cubic units, such as 2x2x2 details, are never picked as the head. A
            // full 8x8x8 head is 512 cubic units.
            if (volume(c) < MIN_HEAD_CUBE_VOL) continue;
            if (head == null
                    || c.minY < head.minY
                    || (c.minY == head.minY && volume(c) > volume(head)))
                head = c;
        }
        if (head == null) {
            if (cubes.isEmpty()) return new float[] {Float.NaN, Float.NaN, Float.NaN, Float.NaN};
            float topY = Float.MAX_VALUE;
            for (ModelPart.Cube c : cubes) topY = Math.min(topY, c.minY);
            float sumX = 0f, sumZ = 0f, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            int n = 0;
            for (ModelPart.Cube c : cubes) {
                // Only cubes whose top is within 2 units of the topmost cube are averaged, so
                // lower parts do not pull the centre away.
                if (c.minY > topY + 2f) continue;
                sumX += (c.minX + c.maxX) / 2f;
                sumZ += (c.minZ + c.maxZ) / 2f;
                minX = Math.min(minX, c.minX);
                maxX = Math.max(maxX, c.maxX);
                n++;
            }
            float avgX = n > 0 ? sumX / n : 0f;
            float avgZ = n > 0 ? sumZ / n : 0f;
            // If no width can be measured, 8 units is assumed, which gives a scale of 1.
            float avgW = (maxX > minX) ? (maxX - minX) : PLAYER_HEAD_UNITS;
            // The scale is clamped to 0.2–3, so an 80-unit head gives 3 and a 1-unit head gives
            // 0.2.
            float controlScale = Mth.clamp(avgW / PLAYER_HEAD_UNITS, 0.2f, 3.0f);
            return new float[] {avgX / 16f + px, topY / 16f + py, avgZ / 16f + pz, controlScale};
        }
        float headCentreX = (head.minX + head.maxX) / 2f;
        float headCentreZ = (head.minZ + head.maxZ) / 2f;

        // Detected scale = head cube width / player-head width.
        float controlScale = Mth.clamp((head.maxX - head.minX) / PLAYER_HEAD_UNITS, 0.2f, 3.0f);

        // All values are divided by 16 to go from model units to block units. For example, a cube
        // spanning −4 to 4 with minY −8 gives {0, −0.5, 0, 1}.
        return new float[] {headCentreX / 16f + px, head.minY / 16f + py, headCentreZ / 16f + pz, controlScale};
    }

    // ── Shared helpers ───────────────────────────────────────────────────────────

    /** Total volume of all cubes in this part and its descendants. */
    private static float totalVolume(ModelPart part) {
        float vol = 0f;
        for (ModelPart.Cube c : cubesOf(part)) vol += volume(c);
        // This recurses through the whole subtree; deep hierarchies cost one call per part.
        for (ModelPart child : childrenOf(part).values()) vol += totalVolume(child);
        return vol;
    }

    /** Volume of one cube. */
    private static float volume(ModelPart.Cube c) {
        return (c.maxX - c.minX) * (c.maxY - c.minY) * (c.maxZ - c.minZ);
    }

    /** ModelPart's cube list, read through the accessor mixin. */
    private static List<ModelPart.Cube> cubesOf(ModelPart p) {
        // The double cast through Object is needed because ModelPart does not implement the mixin
        // interface at compile time.
        return ((ModelPartAccessor) (Object) p).hats$cubes();
    }

    /** ModelPart's children map, read through the accessor mixin. */
    private static Map<String, ModelPart> childrenOf(ModelPart p) {
        return ((ModelPartAccessor) (Object) p).hats$children();
    }

}
