/*
 * Serves as both the item model and the special renderer for Tabula hats. update records one layer
 * per stack with the display transform for the current context, fixed ±1 extents and a RenderArg.
 * submit later receives that argument, moves, lowers and slightly inflates the pose, and draws
 * through TabulaHatRenderer. The transforms are read once from the bundled JSON; a missing file,
 * an absent display object or a parse error all give no transforms.
 */
package com.sybeza.hats.client.tabula;

import com.sybeza.hats.common.tabula.TabulaHats;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Item model for Tabula Hats: applies the display transforms read from
 * {@code tabula_hat.json} for the current {@link ItemDisplayContext} and draws the hat through
 * {@link TabulaHatRenderer}.
 */
public class TabulaHatItemRenderer implements ItemModel, SpecialModelRenderer<TabulaHatItemRenderer.RenderArg> {

    /**
     * Read once at class initialisation; every display context looks up its transform in this one
     * object.
     */
    private static final ItemTransforms TRANSFORMS = loadDisplay();
    /**
     * Corners of a 2x2x2 box centred on the origin, reported both by the layer supplier and by
     * getExtents.
     */
    private static final Vector3fc[] EXTENTS =
            {new Vector3f(-1, -1, -1), new Vector3f(1, 1, 1)};

    private static TabulaHatItemRenderer instance;

    public static TabulaHatItemRenderer getInstance() {
        // Created on the first call and reused afterwards, so the model installed at bake time is
        // this same object.
        if (instance == null) instance = new TabulaHatItemRenderer();
        return instance;
    }

    private TabulaHatItemRenderer() {}

    @Override
    public void update(
            ItemStackRenderState output,
            ItemStack item,
            ItemModelResolver resolver,
            ItemDisplayContext displayContext,
            @Nullable ClientLevel level,
            @Nullable ItemOwner owner,
            int seed) {
        output.appendModelIdentityElement(this);

        // Let the hat draw past the 16x16 slot in GUIs.
        output.setOversizedInGui(true);

        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setItemTransform(TRANSFORMS.getTransform(displayContext));
        layer.setUsesBlockLight(false);
        layer.setExtents(() -> EXTENTS);
        // The RenderArg recorded here is what submit later receives as its argument.
        layer.setupSpecialModel(this, new RenderArg(item, displayContext));
    }

    @Override
    public void submit(
            @Nullable RenderArg argument,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            int overlay,
            boolean hasFoil,
            int outlineColor) {
        // A null argument, or a stack that is not a Tabula hat, draws nothing.
        if (argument == null || !TabulaHats.isTabula(argument.stack())) return;

        int useOverlay = overlay == 0 ? OverlayTexture.NO_OVERLAY : overlay;

        // Paired with popPose below so that the translations and the inflation stay local to this
        // hat.
        poseStack.pushPose();

        // Move to the centre of the block space.
        poseStack.translate(0.5f, 0.5f, 0.5f);

        // Drop half a block, then inflate slightly against z-fighting.
        poseStack.translate(0f, -0.5f, 0f);
        // The net offset so far is (0.5, 0, 0.5), centred in X and Z and at the bottom in Y;
        // applyZFight then scales by 1.005 about y = 0.25.
        TabulaHatPlacement.applyZFight(poseStack);

        TabulaHatRenderer.render(
                poseStack, collector, light, useOverlay, argument.stack(), 1.0f);

        poseStack.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        output.accept(EXTENTS[0]);
        output.accept(EXTENTS[1]);
    }

    @Override
    public @Nullable RenderArg extractArgument(ItemStack stack) {
        // A bare stack carries no display context, so NONE is recorded.
        return new RenderArg(stack, ItemDisplayContext.NONE);
    }

    public record RenderArg(ItemStack stack, ItemDisplayContext context) {}

    private static ItemTransforms loadDisplay() {
        // Looked up from the classpath root; try-with-resources closes the stream on every return
        // path.
        try (var in = TabulaHatItemRenderer.class.getResourceAsStream(
                "/assets/hats/models/item/tabula_hat.json")) {
            if (in == null) return ItemTransforms.NO_TRANSFORMS;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (!root.has("display")) return ItemTransforms.NO_TRANSFORMS;
            // Uses the game's own deserializers so the display block is read in the standard
            // item-model layout.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(ItemTransform.class, new ItemTransform.Deserializer())
                    .registerTypeAdapter(ItemTransforms.class, new ItemTransforms.Deserializer())
                    .create();
            return gson.fromJson(root.get("display"), ItemTransforms.class);
        } catch (Exception ignored) {
            // Any failure, such as malformed JSON or a root that is not an object, falls back to
            // NO_TRANSFORMS instead of failing class initialisation.
            return ItemTransforms.NO_TRANSFORMS;
        }
    }
}
