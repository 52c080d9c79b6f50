// Stand-in for the game's inventory screen: only its helper that puts a living entity into a GUI box.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    /**
     * Extracts the entity's render state as it stands and hands it to the frame, turned to face
     * the viewer and tilted by {@code angleY}; the caller sets the entity's rotations beforehand.
     */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphicsExtractor graphics, int x0, int y0, int x1,
                                                           int y1, int scale, float yOffset, float angleX,
                                                           float angleY, LivingEntity entity) {
        // angleX is ignored here, whereas the game's helper turns the entity's body and head by
        // it.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cameraAngle = new Quaternionf().rotateX(angleY * 20.0F * ((float) Math.PI / 180.0F));
        rotation.mul(cameraAngle);
        EntityRenderer<? super LivingEntity, ?> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderState state = renderer.createRenderState(entity, 1.0F);
        state.shadowPieces.clear();
        state.outlineColor = 0;
        Vector3f translation = new Vector3f(0.0F, state.boundingBoxHeight / 2.0F + yOffset, 0.0F);
        graphics.entity(state, scale, translation, rotation, cameraAngle, x0, y0, x1, y1);
    }
}
