// Stand-in for the game's camera: placed at the viewed entity's eyes each frame, pulled back when detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** How far a third-person camera sits from the eyes, in blocks. */
    private static final double THIRD_PERSON_DISTANCE = 4.0;

    private boolean detached;
    private boolean mirrored;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Places the camera for this frame on {@code entity}. */
    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTicks) {
        this.entity = entity;
        this.detached = detached;
        this.mirrored = mirrored;
        alignWithEntity(partialTicks);
    }

    /** Eyes of the entity, looking its way; a detached camera turns round when mirrored and backs off. */
    protected void alignWithEntity(float partialTicks) {
        // Pitch skips partial-tick smoothing, unlike the game's camera.
        setRotation(entity.getViewYRot(partialTicks), entity.getXRot());
        setPosition(new Vec3(
                entity.xo + (entity.getX() - entity.xo) * partialTicks,
                entity.yo + (entity.getY() - entity.yo) * partialTicks + entity.getEyeHeight(),
                entity.zo + (entity.getZ() - entity.zo) * partialTicks));
        if (detached) {
            if (mirrored) {
                setRotation(yRot + 180.0F, -xRot);
            }
            // A fixed four blocks back; the game stops short of walls.
            Vec3 look = Vec3.directionFromRotation(xRot, yRot);
            setPosition(new Vec3(position.x - look.x * THIRD_PERSON_DISTANCE,
                    position.y - look.y * THIRD_PERSON_DISTANCE,
                    position.z - look.z * THIRD_PERSON_DISTANCE));
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }
}
