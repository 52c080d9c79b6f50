// Stand-in for the game's baked quad: four positions, packed UVs, baked colours and a facing.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public final class BakedQuad {
    private final Vector3fc[] positions;
    private final long[] packedUVs;
    private final BakedColors bakedColors;
    private final Direction direction;

    public BakedQuad(Vector3fc[] positions, long[] packedUVs, BakedColors bakedColors, Direction direction) {
        this.positions = positions;
        this.packedUVs = packedUVs;
        this.bakedColors = bakedColors;
        this.direction = direction;
    }

    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    public BakedColors bakedColors() {
        return bakedColors;
    }

    public Direction direction() {
        return direction;
    }

    /** ARGB colour per vertex. */
    public record BakedColors(int[] colors) {
        public int color(int vertex) {
            return colors[vertex];
        }
    }
}
