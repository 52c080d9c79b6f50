// Stand-in for the game's ray-hit result: a location and what was hit.
package net.minecraft.world.phys;

public class HitResult {
    protected final Vec3 location;
    private final Type type;

    public HitResult(Vec3 location, Type type) {
        this.location = location;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
