// Stand-in for the game's GUI draw-list builder: draws nothing, keeps the text, tooltip, pictures and entities it is given.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    /** One piece of text as asked for, at its on-screen position (the pose applied). */
    public record DrawnText(String text, int x, int y, int color) {
    }

    /** An entity asked for in a GUI box: its extracted state and how it is placed in the box. */
    public record DrawnEntity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<ScreenRectangle> scissorStack = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<String> tooltip = new ArrayList<>();
    private final List<PictureInPictureRenderState> pictureInPictureStates = new ArrayList<>();
    private final List<DrawnEntity> entities = new ArrayList<>();
    private final SubmitNodeCollector entityNodes = new SubmitNodeCollector();
    private final SubmitNodeCollector levelNodes = new SubmitNodeCollector();
    private final List<ItemStack> items = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Every piece of text drawn so far, in draw order. */
    public List<DrawnText> drawnText() {
        return texts;
    }

    /** The lines of the tooltip set for this frame; empty when none. */
    public List<String> tooltip() {
        return tooltip;
    }

    public List<PictureInPictureRenderState> pictureInPictureStates() {
        return pictureInPictureStates;
    }

    public List<DrawnEntity> entities() {
        return entities;
    }

    /** What the entities' renderers submitted when the frame drew them. */
    public SubmitNodeCollector entityNodes() {
        return entityNodes;
    }

    /** What the level's entities submitted when the frame drew the world under the GUI. */
    public SubmitNodeCollector levelNodes() {
        return levelNodes;
    }

    /** The item stacks drawn as icons, in draw order. */
    public List<ItemStack> items() {
        return items;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        // Colour fills are not kept: nothing is drawn.
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        // Textures are not kept: nothing is drawn.
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Textures are not kept: nothing is drawn.
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        // Sprites are not kept: nothing is drawn.
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) {
            return;
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        // Shadow flag and font are not kept, though the game draws the shadow when asked.
        texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /** Pushes a clip box, cut to the one already active, as the real scissor stack does. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f from = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f to = pose.transformPosition(x1, y1, new Vector2f());
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        ScreenRectangle box = new ScreenRectangle(left, top,
                Math.round(Math.max(from.x, to.x)) - left, Math.round(Math.max(from.y, to.y)) - top);
        ScreenRectangle outer = scissorStack.peekLast();
        if (outer != null) {
            ScreenRectangle cut = outer.intersection(box);
            box = cut != null ? cut : new ScreenRectangle(left, top, 0, 0);
        }
        scissorStack.addLast(box);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorStack.removeLast();
    }

    public ScreenRectangle peekScissorStack() {
        return scissorStack.peekLast();
    }

    /**
     * Position and font are ignored; only the plain line text is kept.
     */
    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip.clear();
        for (FormattedCharSequence line : lines) {
            tooltip.add(plain(line));
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        tooltip.clear();
        tooltip.add(text.getString());
    }

    public void submitPictureInPictureRenderState(PictureInPictureRenderState state) {
        pictureInPictureStates.add(state);
    }

    public void entity(EntityRenderState renderState, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraAngle, int x0, int y0, int x1, int y1) {
        // Camera angle and box bounds are dropped; the game uses them to place the entity in its
        // box.
        entities.add(new DrawnEntity(renderState, scale, new Vector3f(translation), new Quaternionf(rotation)));
    }

    private static String plain(FormattedCharSequence line) {
        StringBuilder out = new StringBuilder();
        line.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
