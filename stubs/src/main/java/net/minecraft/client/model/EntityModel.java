// Stand-in for the game's entity model: a root part tree posed from a render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }

    /** Puts every part back to its initial pose; subclasses then animate from the state. */
    public void setupAnim(S state) {
        root.resetPose();
    }
}
