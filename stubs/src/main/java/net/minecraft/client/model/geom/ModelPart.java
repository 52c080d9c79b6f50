// Stand-in for the game's model part: cubes, named children and a pose, with real pose-stack math.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float initialX;
    private float initialY;
    private float initialZ;
    private float initialXRot;
    private float initialYRot;
    private float initialZRot;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    /** Sets the pivot and rotation and keeps them as the pose resetPose returns to. */
    public void setInitialPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.initialX = this.x = x;
        this.initialY = this.y = y;
        this.initialZ = this.z = z;
        this.initialXRot = this.xRot = xRot;
        this.initialYRot = this.yRot = yRot;
        this.initialZRot = this.zRot = zRot;
    }

    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = initialXRot;
        yRot = initialYRot;
        zRot = initialZRot;
        xScale = yScale = zScale = 1.0F;
        for (ModelPart child : children.values()) {
            child.resetPose();
        }
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    /** Moves to the pivot (model pixels, 1/16 block), rotates Z-Y-X, then scales. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** Emits the eight corners of each visible cube, four per face, through the part tree. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        if (!visible) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (Cube cube : cubes) {
            cube.emit(pose, buffer, light, overlay);
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, light, overlay);
        }
        poseStack.popPose();
    }

    public static final class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        private static final int[][] FACES = {
                {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}
        };

        void emit(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay) {
            for (int[] face : FACES) {
                for (int corner : face) {
                    float cx = ((corner & 4) != 0 ? maxX : minX) / 16.0F;
                    float cy = ((corner & 2) != 0 ? maxY : minY) / 16.0F;
                    float cz = ((corner & 1) != 0 ? maxZ : minZ) / 16.0F;
                    // Every vertex gets UV (0, 0) and no normal, whereas the game's cube gives
                    // each vertex its texture coordinate and its face's normal.
                    buffer.addVertex(pose, cx, cy, cz).setColor(-1).setUv(0.0F, 0.0F)
                            .setOverlay(overlay).setLight(light);
                }
            }
        }
    }
}
