// Stand-in for the game's living-entity render state: body and head angles, scale, walk and head item.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    /** Head yaw relative to the body, in degrees. */
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public boolean isBaby;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
}
