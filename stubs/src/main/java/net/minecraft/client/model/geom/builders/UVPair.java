// Stand-in for the game's UV pair helper: reads the two floats packed into a long (u high, v low).
package net.minecraft.client.model.geom.builders;

public final class UVPair {
    private UVPair() {
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
