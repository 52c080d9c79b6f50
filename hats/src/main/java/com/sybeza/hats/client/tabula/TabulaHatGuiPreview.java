/*
 * Draws a 3D view of a Tabula hat inside a GUI square through the picture-in-picture pipeline.
 * render checks the stack and queues an immutable PreviewState holding the square, a scale of 70%
 * of its side, a copy of the stack, the current scissor and a copy of the pose. The
 * PreviewRenderer registered for that state class later draws it off-screen by calling
 * TabulaHatRenderer, mirrored and turned to a fixed angle.
 */
package com.sybeza.hats.client.tabula;

import com.sybeza.hats.common.tabula.TabulaHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

/**
 * Renders a 3D preview of a Tabula hat in GUIs as a picture-in-picture element.
 */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class TabulaHatGuiPreview {

    private TabulaHatGuiPreview() {}

    @SubscribeEvent
    public static void registerRenderer(RegisterPictureInPictureRenderersEvent event) {
        // Queued PreviewState objects are drawn by the renderer registered here for their class;
        // the factory wraps the buffer source it is given.
        event.register(PreviewState.class, PreviewRenderer::new);
    }

    /** Submits a preview of {@code stack} in the {@code size}x{@code size} square at ({@code x0}, {@code y0}) if it is a Tabula hat. */
    public static void render(
            GuiGraphicsExtractor graphics, ItemStack stack, int x0, int y0, int size) {
        // Null, empty or non-Tabula stacks queue nothing.
        if (stack == null || stack.isEmpty() || !TabulaHats.isTabula(stack)) return;
        // The stack and pose are copied so that later changes to the caller's stack or pose don't
        // alter the queued state; for example, x0 10 with size 32 gives x1 42 and scale 22.4.
        graphics.submitPictureInPictureRenderState(
                new PreviewState(
                        x0,
                        y0,
                        x0 + size,
                        y0 + size,
                        size * 0.7f,
                        stack.copy(),
                        graphics.peekScissorStack(),
                        new Matrix3x2f(graphics.pose())));
    }

    public record PreviewState(
            int x0,
            int y0,
            int x1,
            int y1,
            float scale,
            ItemStack stack,
            @Nullable ScreenRectangle scissorArea,
            Matrix3x2f pose)
            implements PictureInPictureRenderState {
        @Override
        public @Nullable ScreenRectangle bounds() {
            // Clips the square against the scissor area captured at submit time.
            return PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea);
        }
    }

    public static final class PreviewRenderer
            extends PictureInPictureRenderer<PreviewState> {

        public PreviewRenderer(MultiBufferSource.BufferSource bufferSource) {
            super(bufferSource);
        }

        @Override
        public Class<PreviewState> getRenderStateClass() {
            return PreviewState.class;
        }

        @Override
        protected void renderToTexture(PreviewState state, PoseStack poseStack) {
            // Mirror Z, then turn the hat to a fixed angle about the Y axis.
            poseStack.scale(1.0f, 1.0f, -1.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(205f));

            // The hat is drawn with a fixed packed light value rather than world light, at scale
            // 1; its on-screen size comes from the state's scale.
            TabulaHatRenderer.render(
                    poseStack,
                    bufferSource,
                    15728880,
                    OverlayTexture.NO_OVERLAY,
                    state.stack(),
                    1.0f);
        }

        @Override
        protected float getTranslateY(int height, int guiScale) {
            // Puts the origin at half the given height, for example 32 for a height of 64, so the
            // hat sits vertically centred.
            return height / 2.0f;
        }

        @Override
        protected String getTextureLabel() {
            return "hats_tabula_preview";
        }
    }
}
