// Stand-in for the game's picture-in-picture GUI renderer: runs the subclass's 3D drawing for one kept state, into a counting buffer.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    protected final MultiBufferSource.BufferSource bufferSource;

    protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack);

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    /**
     * Sets up the pose for a texture the size of the state's box at the given GUI scale, as the
     * game does, and has the subclass draw into the buffer source; the batch is then ended.
     * Returns the number of vertices the subclass wrote.
     */
    public int prepare(T state, int guiScale) {
        int width = (state.x1() - state.x0()) * guiScale;
        int height = (state.y1() - state.y0()) * guiScale;
        PoseStack poseStack = new PoseStack();
        poseStack.translate(width / 2.0F, getTranslateY(height, guiScale), 0.0F);
        float scale = guiScale * state.scale();
        poseStack.scale(scale, scale, -scale);
        renderToTexture(state, poseStack);
        int vertices = bufferSource.vertexCount();
        // Unlike the game's renderer, no offscreen texture is made, filled or shown in the GUI.
        bufferSource.endBatch();
        return vertices;
    }
}
