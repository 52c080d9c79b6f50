// Stand-in for the game's player model: a humanoid part tree (head, body, arms, legs) whose head follows the state.
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class PlayerModel extends EntityModel<LivingEntityRenderState> implements HeadedModel {
    private final ModelPart head;

    public PlayerModel() {
        super(createRoot());
        this.head = root.getChild("head");
    }

    /** Player proportions in model pixels; the head pivots at the neck with its cube above it. */
    private static ModelPart createRoot() {
        // Unlike the game's player model, there is no hat, jacket, sleeve or pants layer part.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, -4, -8, -4, 4, 0, 4));
        parts.put("body", part(0, 0, 0, -4, 0, -2, 4, 12, 2));
        parts.put("right_arm", part(-5, 2, 0, -3, -2, -2, 1, 10, 2));
        parts.put("left_arm", part(5, 2, 0, -1, -2, -2, 3, 10, 2));
        parts.put("right_leg", part(-1.9F, 12, 0, -2, 0, -2, 2, 12, 2));
        parts.put("left_leg", part(1.9F, 12, 0, -2, 0, -2, 2, 12, 2));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart part(float px, float py, float pz, float minX, float minY, float minZ,
                                  float maxX, float maxY, float maxZ) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(minX, minY, minZ, maxX, maxY, maxZ)), Map.of());
        part.setInitialPose(px, py, pz, 0.0F, 0.0F, 0.0F);
        return part;
    }

    @Override
    public ModelPart getHead() {
        return head;
    }

    /** Turns the head by the state's head yaw and pitch. */
    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);
        head.yRot = (float) Math.toRadians(state.yRot);
        head.xRot = (float) Math.toRadians(state.xRot);
    }
}
