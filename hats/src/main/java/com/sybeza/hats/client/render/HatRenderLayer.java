/*
 * Draws a worn or previewed hat on living entities as an extra render layer. submit reads the
 * entity and hat stack from the render state, poses the stack onto the model part the hat belongs
 * to (head, horse-type body, shulker lid, slime root and so on), then moves and scales onto a
 * chosen cube of that part before drawing either a mesh hat or the item model. Most model data,
 * such as cubes, child maps, renderer layers and baby transforms, is read by reflection through
 * cached Field handles, and each reflective helper returns an empty or fallback value instead of
 * throwing. All pose changes happen between one pushPose and popPose, bracketed by the compat
 * begin and end calls, and a layer that is not the first HatRenderLayer in its renderer's layer
 * list draws nothing.
 */
package com.sybeza.hats.client.render;

import com.sybeza.hats.client.compat.FreshAnimationsHatCompat;
import com.sybeza.hats.client.compat.MoBendsHatCompat;
import com.sybeza.hats.client.compat.SkinLayers3dHatCompat;
import com.sybeza.hats.client.tabula.TabulaHatPlacement;
import com.sybeza.hats.client.tabula.TabulaHatRenderer;
import com.sybeza.hats.common.hat.HatColor;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.tabula.TabulaHats;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.BabyModelTransform;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.SheepWoolLayer;
import net.minecraft.client.renderer.entity.layers.SlimeOuterLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * Generic over the state and model types of the renderer it is attached to; the parent renderer is
 * kept so that its layer list can be scanned.
 */
public class HatRenderLayer<S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    /**
     * Render-data key for the entity wearing the hat; submit returns straight away when the state
     * carries no value under it, so hats are drawn only for states filled in with this key.
     */
    public static final ContextKey<LivingEntity> HAT_ENTITY =
            new ContextKey(Identifier.fromNamespaceAndPath("hats", "hat_entity"));
    /**
     * Render-data key for an explicit hat stack; when the state holds one, it is used instead of
     * the ClientHatPreview.orWorn lookup.
     */
    public static final ContextKey<ItemStack> HAT_STACK =
            new ContextKey(Identifier.fromNamespaceAndPath("hats", "hat_stack"));

    /**
     * Searched in array order by the generic attach path, each name across the whole model tree,
     * so any head part is taken before a body part.
     */
    private static final String[] HEAD_PART_NAMES = new String[]{"head", "Head", "body", "Body"};

    /**
     * Model-unit width of a standard head cube; cube sizes are divided by it, so an 8-unit cube
     * gives scale 1 and a 12-unit cube 1.5.
     */
    private static final float PLAYER_HEAD_SIZE = 8.0f;
    /**
     * Uniform item scale, applied with Y and Z negated in applyHatItemOrientation.
     */
    private static final float ITEM_HEAD_SCALE = 10.0f / 16.0f; // 0.625
    /**
     * Added to every side of the head cube when a helmet is worn, so an 8-unit head becomes a
     * 10-unit shell.
     */
    private static final float HELMET_SHELL_INFLATE = 1.0f; // 1 px larger than the head cube
    /**
     * Horizontal radius, in item units after the head transform, inside which glueHatToRump looks
     * for the resting vertex; it grows with the transform's X scale when that exceeds 1.
     */
    private static final float HEAD_SIT_RADIUS = 0.25f;
    /**
     * Per-side growth of SHEEP_WOOL_HEAD when no wool model can be found; the fallback box becomes
     * -3.6, -4.6, -4.6 to 3.6, 2.6, 2.6.
     */
    private static final float SHEEP_WOOL_INFLATE = 0.6f;
    /**
     * Fallback head box for an unsheared sheep in model units, ordered minX, minY, minZ, maxX,
     * maxY, maxZ like every cube array in this class.
     */
    private static final float[] SHEEP_WOOL_HEAD = {-3.0f, -4.0f, -4.0f, 3.0f, 2.0f, 2.0f};
    /**
     * Fallback outer slime cube, 8 units on each side, used when no SlimeOuterLayer model yields
     * one.
     */
    private static final float[] SLIME_OUTER_CUBE = {-4.0f, 16.0f, -4.0f, 4.0f, 24.0f, 4.0f};
    /**
     * Renderer that owns this layer; isPrimaryHatLayer, sheepWoolHeadCube and slimeOuterCube scan
     * its layers through it.
     */
    private final LivingEntityRenderer<?, S, M> parent;

    public HatRenderLayer(LivingEntityRenderer<?, S, M> parent) {
        super(parent);
        this.parent = parent;
    }

    /**
     * Stores a preview hat under the local player's UUID so submit can draw it when no explicit
     * stack is in the render state; does nothing before a player exists. Cleared again by
     * popPreviewHat.
     */
    public static void pushPreviewHat(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ClientHatPreview.set(mc.player.getUUID(), stack);
        }
    }

    /**
     * Removes the local player's entry set by pushPreviewHat; a no-op when there is no player.
     */
    public static void popPreviewHat() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            ClientHatPreview.clear(mc.player.getUUID());
        }
    }

    /**
     * Works in stages: resolve the entity and stack, skip empty stacks and non-primary layers,
     * pose onto the attachment part, then place and draw. The hat lookup comes before
     * isPrimaryHatLayer, so the reflective layer scan only runs for entities that have a hat.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector,
                       int light, S state, float yRot, float xRot) {
        LivingEntity entity = state.getRenderData(HAT_ENTITY);
        if (entity == null) {
            return;
        }

        ItemStack hat = state.getRenderData(HAT_STACK);
        if (hat == null) {
            hat = ClientHatPreview.orWorn(entity);
        }
        // An empty stack, whether stored or from orWorn, means nothing to draw; this check runs
        // before the push, so there is nothing to pop.
        if (hat.isEmpty()) {
            return;
        }

        // Only the first HatRenderLayer in the parent's list draws, so a renderer that received
        // the layer more than once still shows one hat.
        if (!isPrimaryHatLayer()) {
            return;
        }

        // Each exit below this point calls endEntityRender and popPose first, so the begin/end and
        // push/pop pairs stay balanced.
        poseStack.pushPose();
        // A fresh head capture for this entity, so a pose captured for an earlier one is not reused.
        FreshAnimationsHatCompat.beginEntityRender();

        // Tabula hats render their own mesh instead of an item model.
        if (TabulaHats.isTabula(hat)) {
            // Computed once here and used both for the attachment mode and for choosing the
            // placement branch.
            boolean back = hatOnBack(entity);
            // A back hat rides the rump, a face hat the head box.
            ModelPart tabulaHead = attachToHead(poseStack, entity, !back);
            // Passed on to the mesh renderer; it stays 1 on the back path and when placement
            // throws.
            float geometryScale = 1.0f;
            try {
                // Back mounts use the torso cube from cubeFor, helmet wearers the inflated shell,
                // and everything else the placement helper's offset, which also supplies the
                // scale.
                if (back && tabulaHead != null) {
                    float[] cube = cubeFor(entity, tabulaHead);
                    if (cube != null) {
                        applyHorseBackCube(poseStack, cube);
                    }
                } else if (tabulaHead != null && HatManager.wearsHelmet(entity)) {
                    geometryScale = applyHelmetShellTabula(poseStack, tabulaHead);
                } else if (tabulaHead != null) {
                    geometryScale = TabulaHatPlacement.applyGeometryOffset(poseStack, tabulaHead);
                }
            } catch (Throwable t) {
                // Keep the plain attachment if placement fails.
            }
            // Applied after placement, so it multiplies whatever scale placement returned, e.g.
            // 1.25 from a helmet shell becomes 1.375.
            if (entity instanceof SnowGolem) {
                geometryScale *= 1.1f; // snow golems get a slightly larger hat
            }

            // Same skin-layer clearance as the item path, plus the z-fight offset.
            applySkinLayersClearance(poseStack, entity);
            TabulaHatPlacement.applyZFight(poseStack);

            TabulaHatRenderer.render(poseStack, collector, light,
                    OverlayTexture.NO_OVERLAY, hat, geometryScale);
            FreshAnimationsHatCompat.endEntityRender();
            poseStack.popPose();
            return;
        }

        // Item path: the two-argument overload lets back-mounted entities attach to the body
        // instead of the head.
        ModelPart head = attachToHead(poseStack, entity);
        try {
            if (head != null) {
                // Moves from the part's pivot to the hat origin on the chosen cube and scales to
                // its size; skipped when no part was found, leaving only what attachToHead
                // applied.
                applyHeadCubeCenter(poseStack, head, entity);
            }
        } catch (Throwable t) {
            // A malformed model or future mob shape must not make the whole layer unsafe.
        }

        // Makes space for 3D outer skin layers after anchoring.
        applySkinLayersClearance(poseStack, entity);

        // Orient the hat item; back mounts are additionally lowered onto the rump.
        applyHatItemOrientation(poseStack, hatOnBack(entity));
        // Rump gluing runs after the orientation, so its vertical shift is along the already
        // flipped and scaled item axis.
        if (hatOnBack(entity)) {
            glueHatToRump(poseStack, hat, entity);
        }
        // The entity-aware overload resolves the model for HEAD display with this entity as
        // context.
        submitHatItem(poseStack, collector, entity, hat, light, OverlayTexture.NO_OVERLAY);
        FreshAnimationsHatCompat.endEntityRender();
        poseStack.popPose();
    }

    /**
     * Resolves the hat as a head-slot item for the given entity and submits it.
     */
    public static void submitHatItem(PoseStack poseStack, SubmitNodeCollector collector,
                                     LivingEntity entity, ItemStack hat, int light, int overlay) {
        // A fresh state each call; updateForLiving fills its layers, which submitResolved then
        // reads.
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft.getInstance().getItemModelResolver()
                .updateForLiving(state, hat, ItemDisplayContext.HEAD, entity);
        submitResolved(poseStack, collector, state, hat, light, overlay);
    }

    /**
     * Variant without an entity, using model seed 0.
     */
    public static void submitHatItem(PoseStack poseStack, SubmitNodeCollector collector,
                                     ItemStack hat, int light, int overlay) {
        submitHatItem(poseStack, collector, hat, light, overlay, 0);
    }

    /**
     * Variant without an entity and with an explicit model seed, resolved as a top item.
     */
    public static void submitHatItem(PoseStack poseStack, SubmitNodeCollector collector,
                                     ItemStack hat, int light, int overlay, int seed) {
        ItemStackRenderState state = new ItemStackRenderState();
        Minecraft minecraft = Minecraft.getInstance();
        // Without an entity the model is resolved as a top item in the client's current level,
        // with null passed for the entity.
        minecraft.getItemModelResolver().updateForTopItem(
                state, hat, ItemDisplayContext.HEAD, minecraft.level, null, seed);
        submitResolved(poseStack, collector, state, hat, light, overlay);
    }


    /**
     * Submits the resolved item. Partially transparent hats without special renderers are drawn
     * quad by quad on the translucent sheet with scaled alpha; everything else uses the item's own path.
     */
    private static void submitResolved(PoseStack poseStack, SubmitNodeCollector collector,
                                      ItemStackRenderState state, ItemStack hat,
                                      int light, int overlay) {
        // Alpha comes from the hat's colour data; 255 or more takes the item's normal path, as
        // does any layer with a special renderer, because the loop below only re-emits baked
        // quads.
        int alpha = HatColor.alpha(hat);
        if (alpha >= 255 || hasSpecialLayer(state)) {
            state.submit(poseStack, collector, light, overlay, 0);
            return;
        }

        // Negative alpha clamps to 0; for example alpha 128 gives a multiplier of 128/255, so a
        // fully opaque vertex ends at alpha 128.
        float multiplier = Math.max(0, alpha) / 255.0f;
        for (ItemStackRenderState.LayerRenderState layer : itemLayers(state)) {
            List<BakedQuad> quads = layer.prepareQuadList();
            // Empty layers are skipped before any geometry node is submitted for them.
            if (quads.isEmpty()) {
                continue;
            }
            ItemTransform transform = transformOf(layer);
            // A separate stack copies the current top pose, so the item transform and centring
            // affect only this layer and the caller's stack is unchanged.
            PoseStack transformed = new PoseStack();
            transformed.last().set(poseStack.last());
            // The false argument selects the non-left-handed transform. The quads span the unit item
            // box, which is centred as on the item's own path.
            transform.apply(false, transformed.last());
            transformed.translate(-0.5F, -0.5F, -0.5F);
            // Each non-empty layer becomes one custom-geometry node on the translucent item sheet;
            // the lambda writes the captured quads through an AlphaVertexConsumer wrapped around
            // the buffer it is given.
            collector.submitCustomGeometry(transformed, Sheets.translucentItemSheet(),
                    (pose, buffer) -> emitQuads(pose, new AlphaVertexConsumer(buffer, multiplier), quads, light, overlay));
        }
    }

    /**
     * Baked quads always have four vertices, and each is re-emitted with its baked colour, so a
     * consumer that rescales alpha changes only alpha.
     */
    static void emitQuads(PoseStack.Pose pose, VertexConsumer consumer, List<BakedQuad> quads, int light, int overlay) {
        // The normal comes from the quad's facing direction, so all four vertices share it;
        // position and normal both go through the pose, while the UV is unpacked per vertex from
        // its packed long.
        for (BakedQuad quad : quads) {
            Vector3fc normal = quad.direction().getUnitVec3f();
            for (int vertex = 0; vertex < 4; vertex++) {
                Vector3fc position = quad.position(vertex);
                long packedUv = quad.packedUV(vertex);
                int baked = quad.bakedColors().color(vertex);
                consumer.addVertex(pose, position.x(), position.y(), position.z())
                        .setColor(baked)
                        .setUv(UVPair.unpackU(packedUv), UVPair.unpackV(packedUv))
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose, normal.x(), normal.y(), normal.z());
            }
        }
    }

    /** Multiplies only the alpha channel at the consumer boundary, preserving layer/helper tints. */
    static final class AlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        /**
         * Factor between 0 and 1 from submitResolved, applied to every colour write.
         */
        private final float alpha;

        private AlphaVertexConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) { delegate.addVertex(x, y, z); return this; }
        /**
         * Colour components pass through untouched; alpha is rounded after scaling, e.g. 200 at
         * 0.5 becomes 100.
         */
        @Override public VertexConsumer setColor(int red, int green, int blue, int vertexAlpha) {
            delegate.setColor(red, green, blue, Math.round(vertexAlpha * alpha));
            return this;
        }
        /**
         * Packed ARGB, with alpha in the top byte. For opaque white at multiplier 0.5, alpha 255
         * becomes 128 (127.5 rounded) while the low 24 colour bits are kept.
         */
        @Override public VertexConsumer setColor(int color) {
            int a = (color >>> 24) & 0xFF;
            int scaled = Math.round(a * alpha);
            delegate.setColor((color & 0x00FFFFFF) | (scaled << 24));
            return this;
        }
        /**
         * The remaining calls forward unchanged and return this wrapper, so chained calls keep
         * going through the alpha scaling.
         */
        @Override public VertexConsumer setUv(float u, float v) { delegate.setUv(u, v); return this; }
        @Override public VertexConsumer setUv1(int u, int v) { delegate.setUv1(u, v); return this; }
        @Override public VertexConsumer setUv2(int u, int v) { delegate.setUv2(u, v); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { delegate.setNormal(x, y, z); return this; }
        @Override public VertexConsumer setLineWidth(float width) { delegate.setLineWidth(width); return this; }
    }

    /**
     * Reads each active layer's private specialRenderer field; a non-null value on any layer
     * selects the item's own path. A missing field reports false, which sends the hat down the
     * quad path.
     */
    private static boolean hasSpecialLayer(ItemStackRenderState state) {
        try {
            java.lang.reflect.Field field = ItemStackRenderState.LayerRenderState.class
                    .getDeclaredField("specialRenderer");
            field.setAccessible(true);
            for (ItemStackRenderState.LayerRenderState layer : itemLayers(state)) {
                if (field.get(layer) != null) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /**
     * Copies the first activeLayerCount entries of the private layers array, bounded by the
     * array's length; if either field cannot be read, the result is empty and callers draw or
     * measure nothing.
     */
    static List<ItemStackRenderState.LayerRenderState> itemLayers(ItemStackRenderState state) {
        try {
            java.lang.reflect.Field count = ItemStackRenderState.class.getDeclaredField("activeLayerCount");
            java.lang.reflect.Field layers = ItemStackRenderState.class.getDeclaredField("layers");
            count.setAccessible(true);
            layers.setAccessible(true);
            int n = count.getInt(state);
            ItemStackRenderState.LayerRenderState[] all =
                    (ItemStackRenderState.LayerRenderState[]) layers.get(state);
            List<ItemStackRenderState.LayerRenderState> result = new java.util.ArrayList<>(n);
            for (int i = 0; i < n && i < all.length; i++) {
                result.add(all[i]);
            }
            return result;
        } catch (ReflectiveOperationException ex) {
            return List.of();
        }
    }

    /**
     * Reads the layer's private itemTransform; a missing field or a value that is not an
     * ItemTransform gives NO_TRANSFORM.
     */
    static ItemTransform transformOf(ItemStackRenderState.LayerRenderState layer) {
        try {
            java.lang.reflect.Field field = ItemStackRenderState.LayerRenderState.class
                    .getDeclaredField("itemTransform");
            field.setAccessible(true);
            Object value = field.get(layer);
            if (value instanceof ItemTransform transform) {
                return transform;
            }
        } catch (ReflectiveOperationException ignored) {
            // The vanilla default remains the safest fallback.
        }
        return ItemTransform.NO_TRANSFORM;
    }

    /**
     * Moves to the hat origin of the anchor cube and scales the hat to the cube's size.
     */
    private void applyHeadCubeCenter(PoseStack poseStack, ModelPart head, LivingEntity entity) {
        // cubeFor may return null when the part has no usable cube; the pose then stays at the
        // part's pivot with no scale. Cube arrays are in model units, sixteen per block, so each
        // translation divides by 16.
        float[] cube = cubeFor(entity, head);
        if (cube == null) {
            return;
        }

        // A worn helmet inflates the cube so the hat sits on the helmet instead of inside it.
        if (HatManager.wearsHelmet(entity) && !hatOnBack(entity)) {
            cube = inflateCube(cube, HELMET_SHELL_INFLATE);
        }
        if (hatOnBack(entity)) {
            // Back mounts sit on top of the torso cube (cube[1] is its top) instead of using the
            // head math.
            applyHorseBackCube(poseStack, cube);
            return;
        }
        // An unsheared sheep sits on its wool, which sets height and scale; a sheared one falls
        // through to the generic branch.
        if (entity instanceof Sheep sheep && !sheep.isSheared()) {
            applyWoollySheepCube(poseStack, head, cube);
            return;
        }
        // Snow golems skip child bounds and sit cubes: the hat is centred on the cube in X and Z
        // and scaled 10% above the head-size scale, e.g. an 8-unit head gives 1.1.
        if (entity instanceof SnowGolem) {
            poseStack.translate(((cube[0] + cube[3]) / 2.0f) / 16.0f,
                    cubeOriginY(cube, false),
                    ((cube[2] + cube[5]) / 2.0f) / 16.0f);
            float scale = axisScale(cube[3] - cube[0]) * 1.1f;
            if (scale != 1.0f) {
                poseStack.scale(scale, scale, scale);
            }
            return;
        }
        // Frontal-sit mobs use only the front slice of the cube; child bounds widen the X/Z
        // centring area only for mobs that use neither frontal nor upright cubes, so ears and
        // similar children count there.
        float[] sit = usesFrontalSitCube(entity) ? frontalSitCube(cube) : cube;
        float[] horiz = usesFrontalSitCube(entity) || usesUprightSkullCube(entity)
                ? sit.clone() : horizontalBounds(head, sit);
        // Example for a plain head cube -4,-8,-4 to 4,0,4 with no children: X and Z centre at 0, Y
        // origin (-8 + 4)/16 = -0.25, and scale 1.
        poseStack.translate(((horiz[0] + horiz[3]) / 2.0f) / 16.0f,
                cubeOriginY(sit, bodyHat(entity)),
                ((horiz[2] + horiz[5]) / 2.0f) / 16.0f);
        // Body hats scale by the cube's largest side, heads by its width alone.
        if (bodyHat(entity)) {
            applyBodyHatScale(poseStack, cube);
        } else {
            applyUniformHeadScale(poseStack, cube);
        }
    }

    /**
     * Equine types whose hat is mounted on the torso; this choice drives attachment, placement,
     * orientation and skin-layer clearance.
     */
    private static boolean hatOnBack(LivingEntity entity) {
        return entity.getType() == EntityType.HORSE || entity.getType() == EntityType.DONKEY
                || entity.getType() == EntityType.MULE || entity.getType() == EntityType.SKELETON_HORSE
                || entity.getType() == EntityType.ZOMBIE_HORSE;
    }

    /**
     * Centres the hat in X, on the top of the cube, 4 px in from the cube's max Z edge.
     */
    private static void applyHorseBackCube(PoseStack poseStack, float[] cube) {
        // Example: a cube with X from -5 to 5, minY -8 and maxZ 5 moves the pose by (0, -0.5,
        // 0.0625).
        poseStack.translate(((cube[0] + cube[3]) / 2.0f) / 16.0f,
                cube[1] / 16.0f,
                (cube[5] - 4.0f) / 16.0f);
    }

    /**
     * Starts from the sit cube and widens it with each non-skipped child and any ear part; callers
     * use only the X and Z extents of the result.
     */
    private static float[] horizontalBounds(ModelPart head, float[] skull) {
        float[] bounds = skull.clone();
        Map<String, ModelPart> children = childrenOf(head);
        if (!children.isEmpty()) {
            for (Map.Entry<String, ModelPart> entry : children.entrySet()) {
                if (skipHorizChild(entry.getKey())) {
                    continue;
                }
                includePartBounds(bounds, entry.getValue());
            }
        }

        // Ear parts missing from the children map are looked up directly.
        for (String name : EAR_CHILD_NAMES) {
            // Ears already in the map were handled by the loop above, so none is counted twice.
            if (!children.containsKey(name)) {
                try {
                    includePartBounds(bounds, head.getChild(name));
                } catch (Exception ignored) {
                    // A missing ear is not an error.
                }
            }
        }
        return bounds;
    }

    private static final String[] EAR_CHILD_NAMES = {"left_ear", "right_ear", "leftEar", "rightEar"};

    /**
     * Case-insensitive filter for parts that stick out of the skull, such as overlays, beaks,
     * snouts, tentacles and tails, so they do not shift the centre or win a largest-cube search;
     * also used by largestSolidChild and primaryCube.
     */
    private static boolean skipHorizChild(String name) {
        String key = name.toLowerCase();
        return key.equals("hat")
                || key.equals("inside_cube")
                || key.equals("tail")
                || key.startsWith("layer")
                || key.startsWith("spike")
                || key.contains("nose")
                || key.contains("tentacle")
                || key.contains("wattle")
                || key.contains("crest")
                || key.contains("comb")
                || key.contains("beak")
                || key.contains("gill")
                || key.contains("antenna")
                || key.contains("tendril")
                || key.contains("freshlx");
    }

    /**
     * Each cube corner is rotated by the part's own Z-Y-X rotation and moved by its pivot before
     * widening the bounds in place; children recurse with their own rotation and pivot only.
     */
    private static void includePartBounds(float[] bounds, ModelPart part) {
        Quaternionf rotation = new Quaternionf()
                .rotationZYX(part.zRot, part.yRot, part.xRot);
        Vector3f point = new Vector3f();
        for (ModelPart.Cube cube : cubesOf(part)) {
            for (float x : new float[]{cube.minX, cube.maxX}) {
                for (float y : new float[]{cube.minY, cube.maxY}) {
                    for (float z : new float[]{cube.minZ, cube.maxZ}) {
                        point.set(x, y, z);
                        rotation.transform(point);
                        point.add(part.x, part.y, part.z);
                        bounds[0] = Math.min(bounds[0], point.x);
                        bounds[1] = Math.min(bounds[1], point.y);
                        bounds[2] = Math.min(bounds[2], point.z);
                        bounds[3] = Math.max(bounds[3], point.x);
                        bounds[4] = Math.max(bounds[4], point.y);
                        bounds[5] = Math.max(bounds[5], point.z);
                    }
                }
            }
        }

        for (ModelPart child : childrenOf(part).values()) {
            includePartBounds(bounds, child);
        }
    }

    /**
     * Scale from the cube's X width alone: a 16-unit wide head doubles the hat, and widths under
     * 1.6 or over 24 hit the 0.2 and 3.0 limits.
     */
    private static void applyUniformHeadScale(PoseStack poseStack, float[] cube) {
        float scale = axisScale(cube[3] - cube[0]);
        if (scale != 1.0f) {
            poseStack.scale(scale, scale, scale);
        }
    }

    /**
     * Uses the largest side so a tall or deep body still gets a matching hat; e.g. 8 by 12 by 6
     * gives 12/8 = 1.5.
     */
    private static void applyBodyHatScale(PoseStack poseStack, float[] cube) {
        float w = cube[3] - cube[0];
        float h = cube[4] - cube[1];
        float d = cube[5] - cube[2];
        float scale = axisScale(Math.max(w, Math.max(h, d)));
        if (scale != 1.0f) {
            poseStack.scale(scale, scale, scale);
        }
    }

    /**
     * Places the Tabula mesh on top of the helmet shell around the head cube and returns the
     * shell's width scale.
     */
    private static float applyHelmetShellTabula(PoseStack poseStack, ModelPart head) {
        // Example: head -4,-8,-4 to 4,0,4 gives shell -5,-9,-5 to 5,1,5, a translation of (0,
        // -0.5625, 0) and a returned scale of 10/8 = 1.25. Without a cube it defers to the plain
        // placement offset.
        float[] skull = primaryCube(head);
        if (skull == null) {
            return TabulaHatPlacement.applyGeometryOffset(poseStack, head);
        }
        float[] shell = inflateCube(skull, HELMET_SHELL_INFLATE);
        poseStack.translate(((shell[0] + shell[3]) / 2.0f) / 16.0f,
                shell[1] / 16.0f,
                ((shell[2] + shell[5]) / 2.0f) / 16.0f);
        return Mth.clamp((shell[3] - shell[0]) / PLAYER_HEAD_SIZE, 0.20f, 3.0f);
    }

    /**
     * Scales the hat up when Skin Layers 3D reports an enlarged player hat layer.
     */
    private static void applySkinLayersClearance(PoseStack poseStack, LivingEntity entity) {
        // Back mounts are left unchanged.
        if (hatOnBack(entity)) {
            return;
        }

        // Only enlargements are applied; a scale of 1 or below leaves the pose alone.
        float scale = SkinLayers3dHatCompat.playerHatScale(entity);
        if (scale > 1.0f) {
            poseStack.scale(scale, scale, scale);
        }
    }

    /**
     * Body cubes use the vertical centre. Otherwise the hat half-size is half the smaller of width
     * and height, measured from the top when minY is below 0 or maxY is at most 1, else from the
     * bottom. Examples: Y -8..0 with width 8 gives (-8 + 4)/16 = -0.25; Y 2..10 with width 6 gives
     * (10 - 3)/16 = 0.4375.
     */
    private static float cubeOriginY(float[] cube, boolean bodyCube) {
        float w = cube[3] - cube[0];
        float h = cube[4] - cube[1];
        if (bodyCube) {
            return ((cube[1] + cube[4]) / 2.0f) / 16.0f;
        }

        float hatHalf = Math.min(w, h) / 2.0f;
        if (cube[1] < 0.0f || cube[4] <= 1.0f) {
            return (cube[1] + hatHalf) / 16.0f;
        }
        return (cube[4] - hatHalf) / 16.0f;
    }

    /**
     * Mobs whose hat is placed on the whole body cube: centred vertically and scaled by the
     * largest side.
     */
    private static boolean bodyHat(LivingEntity entity) {
        return entity instanceof Slime || entity instanceof MagmaCube
                || entity instanceof Guardian || entity.getType() == EntityType.GHAST;
    }

    /**
     * Mobs whose hat sits on a front slice of the cube rather than the whole cube; see
     * frontalSitCube.
     */
    private static boolean usesFrontalSitCube(LivingEntity entity) {
        return entity instanceof Guardian || entity.getType() == EntityType.BEE
                || entity.getType() == EntityType.CAMEL;
    }

    /**
     * Mobs whose anchor cube is chosen by uprightSkullCube; they also skip child bounds when
     * centring.
     */
    private static boolean usesUprightSkullCube(LivingEntity entity) {
        EntityType<?> type = entity.getType();
        return type == EntityType.CAMEL || type == EntityType.LLAMA || type == EntityType.TRADER_LLAMA;
    }

    /**
     * Ratio to the 8-unit head, clamped to 0.2..3.0.
     */
    private static float axisScale(float size) {
        return Mth.clamp(size / PLAYER_HEAD_SIZE, 0.20f, 3.0f);
    }

    /**
     * Counts HatRenderLayer instances listed before this one, compared by identity; returns true
     * when none precede it or when this layer is absent from the list, which includes an
     * unreadable list.
     */
    private boolean isPrimaryHatLayer() {
        int seen = 0;
        for (Object layer : layersOf(this.parent)) {
            if (!(layer instanceof HatRenderLayer<?, ?>)) {
                continue;
            }
            if (layer == this) {
                return seen == 0;
            }
            seen++;
        }
        return true;
    }

    /**
     * Picks the anchor cube by mob kind in a fixed order: horse-type torso, magma cube bounds,
     * slime outer layer, sheep wool, upright skull, then the part's largest cube. Magma cubes are
     * tested first and the else-if keeps them out of the slime branch; slimes and unsheared sheep
     * end in fixed boxes, while the rest fall through to primaryCube, which may be null.
     */
    private float[] cubeFor(LivingEntity entity, ModelPart head) {
        if (hatOnBack(entity)) {
            float[] back = primaryCube(head);
            if (back != null) {
                return back;
            }
        }
        if (entity instanceof MagmaCube) {
            // Bounds of the attached part itself, measured from its own pivot, are tried before
            // the whole model root.
            float[] fromAttached = collectMagmaBounds(head, 0.0f, 0.0f, 0.0f);
            if (fromAttached != null) {
                return fromAttached;
            }
            float[] shell = magmaShellCube();
            if (shell != null) {
                return shell;
            }
        } else if (entity instanceof Slime) {
            float[] shell = slimeOuterCube();
            if (shell != null) {
                return shell;
            }
            return SLIME_OUTER_CUBE.clone();
        }
        if (entity instanceof Sheep sheep && !sheep.isSheared()) {
            float[] wool = sheepWoolHeadCube(entity);
            if (wool != null) {
                return wool;
            }
            return inflateCube(SHEEP_WOOL_HEAD, SHEEP_WOOL_INFLATE);
        }
        if (usesUprightSkullCube(entity)) {
            float[] uprightSkull = uprightSkullCube(head);
            if (uprightSkull != null) {
                return uprightSkull;
            }
        }
        return primaryCube(head);
    }

    /**
     * Reads the wool model from the parent's SheepWoolLayer: the babyModel or adultModel field by
     * age, else the first EntityModel field. Its head comes from HeadedModel when available,
     * otherwise from a descendant named head; null when no layer yields a cube.
     */
    private float[] sheepWoolHeadCube(LivingEntity entity) {
        for (Object layer : layersOf(this.parent)) {
            if (!(layer instanceof SheepWoolLayer)) {
                continue;
            }
            Object furModel = entity.isBaby()
                    ? namedEntityModelField(layer, "babyModel")
                    : namedEntityModelField(layer, "adultModel");
            if (furModel == null) {
                furModel = firstEntityModelField(layer);
            }
            if (furModel instanceof net.minecraft.client.model.HeadedModel headed) {
                float[] cube = primaryCube(headed.getHead());
                if (cube != null) {
                    return cube;
                }
            }
            if (furModel instanceof EntityModel<?> woolModel) {
                ModelPart woolHead = findDescendant(woolModel.root(), "head");
                if (woolHead != null) {
                    float[] cube = primaryCube(woolHead);
                    if (cube != null) {
                        return cube;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for a SlimeOuterLayer model and tries, in order, the largest cube of a body2 part, a
     * part named cube, then the root's own primary cube; the first hit is returned in that part's
     * local coordinates.
     */
    private float[] slimeOuterCube() {
        for (Object layer : layersOf(this.parent)) {
            if (!(layer instanceof SlimeOuterLayer)) {
                continue;
            }
            Object outerModel = firstEntityModelField(layer);
            if (!(outerModel instanceof EntityModel<?> entityModel)) {
                continue;
            }
            ModelPart body2 = findDescendant(entityModel.root(), "body2");
            if (body2 != null) {
                float[] box = largestCube(cubesOf(body2), 0.0f, 0.0f, 0.0f);
                if (box != null) {
                    return box;
                }
            }
            ModelPart cubePart = findDescendant(entityModel.root(), "cube");
            if (cubePart != null) {
                float[] box = primaryCube(cubePart);
                if (box != null) {
                    return box;
                }
            }
            float[] fromRoot = primaryCube(entityModel.root());
            if (fromRoot != null) {
                return fromRoot;
            }
        }
        return null;
    }

    /**
     * Depth-first search: each child is checked, then its subtree, before the next sibling. Keys
     * are lowercased, repeated emf_ prefixes dropped and anything up to the last colon cut, then
     * compared exactly to the ids, so ids must be lowercase; e.g. EMF_mod:Head reduces to head.
     */
    private static ModelPart findDescendant(ModelPart root, String... ids) {
        for (Map.Entry<String, ModelPart> entry : childrenOf(root).entrySet()) {
            String key = entry.getKey().toLowerCase();
            while (key.startsWith("emf_")) {
                key = key.substring(4);
            }
            int colon = key.lastIndexOf(':');
            if (colon >= 0 && colon + 1 < key.length()) {
                key = key.substring(colon + 1);
            }
            for (String id : ids) {
                if (key.equals(id)) {
                    return entry.getValue();
                }
            }
            ModelPart nested = findDescendant(entry.getValue(), ids);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    private float[] magmaShellCube() {
        // Bounds of the whole parent model, starting at the root with zero offset.
        EntityModel<?> model = this.getParentModel();
        return collectMagmaBounds(model.root(), 0.0f, 0.0f, 0.0f);
    }

    /**
     * Unions every cube of the part tree, offset by the child pivots, skipping parts named "freshlx".
     */
    private static float[] collectMagmaBounds(ModelPart part, float ox, float oy, float oz) {
        // Children are offset by their pivots only, without their rotations; the result is null
        // when the tree holds no cubes.
        float[] bounds = null;
        for (ModelPart.Cube cube : cubesOf(part)) {
            bounds = unionBounds(bounds, new float[]{
                    cube.minX + ox, cube.minY + oy, cube.minZ + oz,
                    cube.maxX + ox, cube.maxY + oy, cube.maxZ + oz
            });
        }
        for (Map.Entry<String, ModelPart> entry : childrenOf(part).entrySet()) {
            String key = entry.getKey().toLowerCase();
            if (key.contains("freshlx")) {
                continue;
            }
            ModelPart child = entry.getValue();
            bounds = unionBounds(bounds, collectMagmaBounds(child,
                    ox + child.x, oy + child.y, oz + child.z));
        }
        return bounds;
    }

    /**
     * Widens current in place and returns it; a null current adopts box itself, so the first array
     * passed in becomes the accumulator and must not be shared.
     */
    private static float[] unionBounds(float[] current, float[] box) {
        if (current == null) {
            return box;
        }
        current[0] = Math.min(current[0], box[0]);
        current[1] = Math.min(current[1], box[1]);
        current[2] = Math.min(current[2], box[2]);
        current[3] = Math.max(current[3], box[3]);
        current[4] = Math.max(current[4], box[4]);
        current[5] = Math.max(current[5], box[5]);
        return current;
    }

    /** Non-skipped child with the largest cube; children without cubes are ignored. */
    private static ModelPart largestSolidChild(ModelPart root) {
        // A volume must beat 0, so children whose largest cube is flat never win; null when no
        // direct child qualifies.
        ModelPart best = null;
        float bestVol = 0.0f;
        for (Map.Entry<String, ModelPart> entry : childrenOf(root).entrySet()) {
            if (skipHorizChild(entry.getKey())) {
                continue;
            }
            float[] cube = largestCube(cubesOf(entry.getValue()), 0.0f, 0.0f, 0.0f);
            if (cube == null) {
                continue;
            }
            float vol = (cube[3] - cube[0]) * (cube[4] - cube[1]) * (cube[5] - cube[2]);
            if (vol > bestVol) {
                bestVol = vol;
                best = entry.getValue();
            }
        }
        return best;
    }

    /**
     * Path from root down to target, both included, matched by identity; null when target is not
     * under root. Posing each bone on it in order applies every ancestor's transform before the
     * target's.
     */
    private static List<ModelPart> buildChain(ModelPart root, ModelPart target) {
        List<ModelPart> chain = new java.util.ArrayList<>();
        if (buildChainInto(root, target, chain)) {
            return chain;
        }
        return null;
    }

    private static boolean buildChainInto(
            ModelPart current, ModelPart target, List<ModelPart> chain) {
        // Backtracking: current is added before searching its children and removed on failure, so
        // the list always holds the path to the node being visited.
        chain.add(current);
        if (current == target) {
            return true;
        }
        for (ModelPart child : childrenOf(current).values()) {
            if (buildChainInto(child, target, chain)) {
                return true;
            }
        }
        chain.remove(chain.size() - 1);
        return false;
    }

    /**
     * Turns the item 180 degrees unless it should face the tail, then scales it to head size with
     * Y and Z flipped.
     */
    private static void applyHatItemOrientation(PoseStack poseStack, boolean faceTail) {
        // Negating Y and Z together is a 180 degree turn about X combined with the 0.625 scale.
        if (!faceTail) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180));
        }
        poseStack.scale(ITEM_HEAD_SCALE, -ITEM_HEAD_SCALE, -ITEM_HEAD_SCALE);
    }

    /**
     * Lowers the hat so that its lowest vertex near the head transform's centre rests on the anchor.
     * Falls back to the vertex nearest the centre when none lies within the sit radius.
     */
    private static void glueHatToRump(PoseStack poseStack, ItemStack hat, LivingEntity entity) {
        // Resolves the model again in a local state, separate from the one submitHatItem later
        // builds; any failure leaves the pose untouched.
        try {
            ItemStackRenderState state = new ItemStackRenderState();
            Minecraft.getInstance().getItemModelResolver()
                    .updateForLiving(state, hat, ItemDisplayContext.HEAD, entity);
            List<ItemStackRenderState.LayerRenderState> layers = itemLayers(state);
            if (layers.isEmpty()) {
                return;
            }

            // Vertices are measured after the item's own head transform.
            ItemTransform head = transformOf(layers.get(0));
            List<Vector3f> verts = bakedVertices(layers);
            if (verts.isEmpty()) {
                return;
            }
            // Rebuilds the transform-then-centre matrix in the same order submitResolved uses for
            // each layer, so measured vertices match where they are drawn on that path.
            PoseStack scratch = new PoseStack();
            head.apply(false, scratch.last());
            scratch.translate(-0.5f, -0.5f, -0.5f);
            Matrix4f matrix = scratch.last().pose();
            float cx = head.translation().x();
            float cz = head.translation().z();
            // Example: an item head scale of 1.6 widens the search radius to 0.4; scales below 1
            // keep 0.25.
            float radius = HEAD_SIT_RADIUS * Math.max(head.scale().x(), 1.0f);
            float sitY = Float.POSITIVE_INFINITY;
            float nearestDist = Float.POSITIVE_INFINITY;
            float nearestY = 0.0f;
            Vector4f point = new Vector4f();
            // Tracks two results per vertex: the lowest Y within the radius of the transform's X/Z
            // translation, and the Y of the single vertex closest to it, used when none lies
            // inside.
            for (Vector3f vert : verts) {
                point.set(vert.x, vert.y, vert.z, 1.0f);
                matrix.transform(point);
                float dx = point.x - cx;
                float dz = point.z - cz;
                float dist = Mth.sqrt(dx * dx + dz * dz);
                if (dist <= radius) {
                    sitY = Math.min(sitY, point.y);
                }
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearestY = point.y;
                }
            }
            if (sitY == Float.POSITIVE_INFINITY) {
                sitY = nearestY;
            }
            // A zero result needs no shift; the translation is along the current Y axis, which
            // applyHatItemOrientation has already negated and scaled.
            if (sitY != 0.0f && sitY != Float.POSITIVE_INFINITY) {
                poseStack.translate(0, -sitY, 0);
            }
        } catch (Throwable ignored) {
            // Without usable quads the hat keeps its unadjusted placement.
        }
    }

    /**
     * Flattens the quad corners of the layers into fresh vectors, four per quad, in layer order.
     */
    private static List<Vector3f> bakedVertices(List<ItemStackRenderState.LayerRenderState> layers) {
        List<Vector3f> verts = new java.util.ArrayList<>();
        for (ItemStackRenderState.LayerRenderState layer : layers) {
            collectVertices(layer.prepareQuadList(), verts);
        }
        return verts;
    }

    private static void collectVertices(List<BakedQuad> quads, List<Vector3f> verts) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            for (int i = 0; i < 4; i++) {
                Vector3fc position = quad.position(i);
                verts.add(new Vector3f(position.x(), position.y(), position.z()));
            }
        }
    }

    /**
     * Default attachment: back-mounted entities go to the body.
     */
    private ModelPart attachToHead(PoseStack poseStack, LivingEntity entity) {
        return attachToHead(poseStack, entity, false);
    }

    /**
     * Poses the stack onto the part the hat attaches to and returns that part, or null if none is found.
     *
     * @param forceHead use the head path even on a back-mounted entity
     */
    private ModelPart attachToHead(PoseStack poseStack, LivingEntity entity, boolean forceHead) {
        // Tries sources in priority order and returns at the first that applies: animated-head
        // compat, horse-type body, rabbit head, a second animated-head compat, per-mob cases,
        // HeadedModel, named or largest parts, then a field scan. The poseStack is left posed for
        // the returned part.
        EntityModel<?> model = this.getParentModel();
        // When this compat hook reports success, only the part is looked up here and no bone is
        // posed again.
        if (MoBendsHatCompat.isMoBendsLoaded()
                && MoBendsHatCompat.tryApplyAnimatedMobendsHead(poseStack)) {
            if (model instanceof net.minecraft.client.model.HeadedModel headed) {
                return headed.getHead();
            }
            if (entity instanceof Spider) {
                try {
                    return model.root().getChild("head");
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        if (!forceHead && hatOnBack(entity)) {
            // Baby body scaling is applied before the body bone's own transform.
            applyBabyBodyTransforms(poseStack, model, entity);
            ModelPart body = findHorseBody(model);
            if (body != null) {
                body.translateAndRotate(poseStack);
            }
            return body;
        }
        if (entity instanceof Rabbit) {
            // Mirror the rabbit renderer's own scaling before posing the head.
            applyRabbitRenderScale(poseStack, entity.isBaby());
            ModelPart head = findDescendant(model.root(), "head");
            if (head == null) {
                head = findRabbitHead(model);
            }
            if (head != null) {
                head.translateAndRotate(poseStack);
            }
            return head;
        }
        // Runs after the horse and rabbit cases, so those mobs never use this hook; a non-null
        // result is returned as is, skipping mob scaling and all later branches.
        ModelPart freshAnimationsHead = FreshAnimationsHatCompat.tryAttachAnimatedHead(poseStack, model);
        if (freshAnimationsHead != null) {
            return freshAnimationsHead;
        }

        // Baby scaling is applied once here for every remaining branch.
        applyMobModelScale(poseStack, model, entity);

        if (entity.getType() == EntityType.AXOLOTL) {
            // Pose the body, then the head; fall back to the body when there is no head.
            ModelPart body = null;
            ModelPart axolotlRoot = model.root();
            // The root's own body child is preferred; findNamedPart is the field-based fallback.
            if (axolotlRoot != null && axolotlRoot.hasChild("body")) {
                body = axolotlRoot.getChild("body");
            }
            if (body == null) {
                body = findNamedPart(model, "body");
            }
            ModelPart head = findNamedPart(model, "head");
            if (body != null) {
                body.translateAndRotate(poseStack);
            }
            if (head != null) {
                head.translateAndRotate(poseStack);
                return head;
            }
            return body;
        }

        if (entity instanceof Shulker) {
            // The lid is posed through each ancestor when the chain is found, otherwise on its
            // own; without a lid the shulker falls through to the generic cases.
            ModelPart lid = findBone(model, "lid");
            if (lid != null) {
                List<ModelPart> chain = buildChain(model.root(), lid);
                if (chain != null) {
                    for (ModelPart bone : chain) {
                        bone.translateAndRotate(poseStack);
                    }
                    return lid;
                }
                lid.translateAndRotate(poseStack);
                return lid;
            }
        }

        if (entity instanceof Slime || entity instanceof MagmaCube) {
            // Slimes and magma cubes anchor on the root itself; cubeFor then supplies the outer or
            // combined bounds.
            ModelPart root = model.root();
            root.translateAndRotate(poseStack);
            return root;
        }

        if (entity.getType() == EntityType.SILVERFISH) {
            ModelPart root = model.root();
            // Pose the whole chain from the root down to segment0.
            ModelPart head = findDescendant(root, "segment0");
            if (head != null) {
                List<ModelPart> chain = buildChain(root, head);
                if (chain != null) {
                    for (ModelPart bone : chain) {
                        bone.translateAndRotate(poseStack);
                    }
                } else {
                    root.translateAndRotate(poseStack);
                    head.translateAndRotate(poseStack);
                }
                return head;
            }
        }

        // A HeadedModel names its head part directly.
        if (model instanceof net.minecraft.client.model.HeadedModel headed) {
            ModelPart head = headed.getHead();
            // A chain longer than one means the head sits below the root, so each ancestor is
            // posed; a head equal to the root, or not found under it, is posed alone.
            List<ModelPart> chain = buildChain(model.root(), head);
            if (chain != null && chain.size() > 1) {
                for (ModelPart bone : chain) {
                    bone.translateAndRotate(poseStack);
                }
                return head;
            }
            head.translateAndRotate(poseStack);
            return head;
        }

        // Generic path: the first named head or body part anywhere in the tree, else the direct
        // child with the largest cube.
        ModelPart root = model.root();
        ModelPart target = null;
        for (String name : HEAD_PART_NAMES) {
            ModelPart found = findDescendant(root, name);
            if (found != null) {
                target = found;
                break;
            }
        }
        if (target == null) {
            target = largestSolidChild(root);
        }
        if (target != null) {
            List<ModelPart> chain = buildChain(root, target);
            if (chain != null) {
                for (ModelPart bone : chain) {
                    bone.translateAndRotate(poseStack);
                }
            } else {
                root.translateAndRotate(poseStack);
                target.translateAndRotate(poseStack);
            }
            return target;
        }

        if (model instanceof net.minecraft.client.model.HeadedModel headedFallback) {
            ModelPart head = headedFallback.getHead();
            if (head != null) {
                head.translateAndRotate(poseStack);
                return head;
            }
        }

        // Last resort: a field named like head, or the first ModelPart field; may be null, in
        // which case the stack holds only the baby scaling.
        ModelPart fallback = findHeadPart(model);
        if (fallback != null) {
            fallback.translateAndRotate(poseStack);
        }
        return fallback;
    }

    /**
     * Centres in X and Z on the bare skull but takes height and scale from the wool box. With the
     * fallback wool box (X -3.6..3.6, Y -4.6..2.6) the Y origin is (-4.6 + 3.6)/16 = -0.0625 and
     * the scale 7.2/8 = 0.9.
     */
    private void applyWoollySheepCube(PoseStack poseStack, ModelPart head, float[] wool) {
        float originX;
        float originZ;
        float[] skull = primaryCube(head);
        if (skull != null) {
            originX = ((skull[0] + skull[3]) / 2.0f) / 16.0f;
            originZ = ((skull[2] + skull[5]) / 2.0f) / 16.0f;
        } else {
            originX = ((wool[0] + wool[3]) / 2.0f) / 16.0f;
            originZ = ((wool[2] + wool[5]) / 2.0f) / 16.0f;
        }
        poseStack.translate(originX, cubeOriginY(wool, false), originZ);
        applyUniformHeadScale(poseStack, wool);
    }

    /**
     * Baby and adult rabbits use separate fixed scale and offset constants; the translation
     * follows the scale, so it is in scaled units.
     */
    private static void applyRabbitRenderScale(PoseStack poseStack, boolean baby) {
        if (baby) {
            poseStack.scale(0.56666666f, 0.56666666f, 0.56666666f);
            poseStack.translate(0.0f, 1.375f, 0.125f);
        } else {
            poseStack.scale(0.6f, 0.6f, 0.6f);
            poseStack.translate(0.0f, 1.0f, 0.0f);
        }
    }

    /**
     * Scans ModelPart fields through the class hierarchy and keeps the one pivoted at the expected
     * head spot whose primary cube has the largest volume; null if none qualifies.
     */
    private static ModelPart findRabbitHead(EntityModel<?> model) {
        ModelPart best = null;
        float bestVolume = 0.0f;
        for (Class<?> search = model.getClass(); search != null && search != Object.class; search = search.getSuperclass()) {
            for (java.lang.reflect.Field field : search.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(model);
                    if (!(value instanceof ModelPart part)) {
                        continue;
                    }
                    // Only parts pivoted near the head position (y 16, z -1) count.
                    if (Math.abs(part.y - 16.0f) > 0.5f || Math.abs(part.z + 1.0f) > 0.5f) {
                        continue;
                    }
                    float[] cube = primaryCube(part);
                    if (cube == null) {
                        continue;
                    }
                    float volume = Math.abs((cube[3] - cube[0]) * (cube[4] - cube[1]) * (cube[5] - cube[2]));
                    if (volume > bestVolume) {
                        bestVolume = volume;
                        best = part;
                    }
                } catch (IllegalAccessException ignored) {
                    // Keep searching the remaining fields.
                }
            }
        }
        return best;
    }

    /**
     * Axolotls and bees use the body baby transform, all other mobs the head one.
     */
    private void applyMobModelScale(PoseStack poseStack, EntityModel<?> model, LivingEntity entity) {
        if (usesBodyBabyScale(entity)) {
            applyBabyBodyTransforms(poseStack, model, entity);
            return;
        }
        applyBabyHeadTransforms(poseStack, model, entity);
    }

    private static boolean usesBodyBabyScale(LivingEntity entity) {
        EntityType<?> type = entity.getType();
        return type == EntityType.AXOLOTL
                || type == EntityType.BEE;
    }

    /**
     * Adults are untouched. Models matching the youngScaleFactor field's class take the
     * hierarchical path; otherwise models matching scaleHead's class get, when scaleHead is set, a
     * scale of 1.5 divided by the head scale (default 2 gives 0.75), then the Y and Z head offsets
     * in model units.
     */
    private void applyBabyHeadTransforms(PoseStack poseStack, EntityModel<?> model, LivingEntity entity) {
        if (!entity.isBaby()) {
            return;
        }

        // The hierarchical path is checked first; when it applies, the scaleHead fields are never
        // read.
        if (YOUNG_SCALE_FACTOR_FIELD != null && YOUNG_SCALE_FACTOR_FIELD.getDeclaringClass().isInstance(model)) {
            applyAgeableHierarchicalBabyTransforms(poseStack, model);
            return;
        }

        if (SCALE_HEAD_FIELD != null && SCALE_HEAD_FIELD.getDeclaringClass().isInstance(model)) {
            if (readBoolean(model, SCALE_HEAD_FIELD)) {
                float s = 1.5f / readFloat(model, BABY_HEAD_SCALE_FIELD, 2.0f);
                poseStack.scale(s, s, s);
            }
            poseStack.translate(0.0f,
                    readFloat(model, BABY_Y_HEAD_OFFSET_FIELD, 0.0f) / 16.0f,
                    readFloat(model, BABY_Z_HEAD_OFFSET_FIELD, 0.0f) / 16.0f);
            return;
        }
    }

    /**
     * Babies only: shrinks by the reciprocal of the body scale, e.g. 2 gives 0.5, skipping 0 to
     * avoid dividing by zero and 1 as a no-op, then shifts by the body Y offset.
     */
    private void applyBabyBodyTransforms(PoseStack poseStack, EntityModel<?> model, LivingEntity entity) {
        if (!entity.isBaby()) {
            return;
        }

        if (BABY_BODY_SCALE_FIELD != null && BABY_BODY_SCALE_FIELD.getDeclaringClass().isInstance(model)) {
            float bodyScale = readFloat(model, BABY_BODY_SCALE_FIELD, 1.0f);
            if (bodyScale != 0.0f && bodyScale != 1.0f) {
                float s = 1.0f / bodyScale;
                poseStack.scale(s, s, s);
            }
            poseStack.translate(0.0f,
                    readFloat(model, LIST_BODY_Y_OFFSET_FIELD, 0.0f) / 16.0f,
                    0.0f);
            return;
        }
    }

    /**
     * Unlike the body path, the factor is applied directly rather than inverted; 0 and 1 are
     * skipped, as is a zero offset.
     */
    private void applyAgeableHierarchicalBabyTransforms(PoseStack poseStack, EntityModel<?> model) {
        float scale = readFloat(model, YOUNG_SCALE_FACTOR_FIELD, 1.0f);
        float yOff = readFloat(model, HIER_BODY_Y_OFFSET_FIELD, 0.0f);
        if (scale != 0.0f && scale != 1.0f) {
            poseStack.scale(scale, scale, scale);
        }
        if (yOff != 0.0f) {
            poseStack.translate(0.0f, yOff / 16.0f, 0.0f);
        }
    }

    /**
     * Handles are resolved once at class load; a null handle makes every reader return its empty
     * fallback. Named candidates are tried first, then any field of the required type.
     */
    private static Field CUBES_FIELD = findTypedField(ModelPart.class, List.class, "cubes", "f_104212_");

    private static Field CHILDREN_FIELD = findTypedField(ModelPart.class, Map.class, "children", "f_104213_");

    private static Field LAYERS_FIELD = findTypedField(LivingEntityRenderer.class, List.class, "layers", "f_115291_");

    /**
     * Baby transform fields looked up by either of two names without a type check; a missing field
     * stays null and readFloat or readBoolean then returns the given fallback.
     */
    private static Field SCALE_HEAD_FIELD = findField(BabyModelTransform.class, "scaleHead", "f_102007_");
    private static Field BABY_Y_HEAD_OFFSET_FIELD = findField(BabyModelTransform.class, "babyYHeadOffset", "f_170338_");
    private static Field BABY_Z_HEAD_OFFSET_FIELD = findField(BabyModelTransform.class, "babyZHeadOffset", "f_170339_");
    private static Field BABY_HEAD_SCALE_FIELD = findField(BabyModelTransform.class, "babyHeadScale", "f_102010_");
    private static Field BABY_BODY_SCALE_FIELD = findField(BabyModelTransform.class, "babyBodyScale", "f_102011_");
    private static Field LIST_BODY_Y_OFFSET_FIELD = findField(BabyModelTransform.class, "bodyYOffset", "f_102012_");
    private static Field YOUNG_SCALE_FACTOR_FIELD = findField(BabyModelTransform.class, "youngScaleFactor", "f_271539_");
    /**
     * Same first name as LIST_BODY_Y_OFFSET_FIELD, so both handles resolve to one field whenever
     * that name exists.
     */
    private static Field HIER_BODY_Y_OFFSET_FIELD = findField(BabyModelTransform.class, "bodyYOffset", "f_271124_");

    /**
     * Named candidates must also have a compatible type; if none qualifies, the first declared
     * field of that type is taken, in the order getDeclaredFields returns them. Null only when the
     * class has no such field.
     */
    private static Field findTypedField(Class<?> owner, Class<?> type, String... names) {
        for (String name : names) {
            try {
                Field f = owner.getDeclaredField(name);
                if (!type.isAssignableFrom(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // try next name
            }
        }

        for (Field f : owner.getDeclaredFields()) {
            if (type.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    /**
     * Tries the two names in order with no type check; null if neither exists.
     */
    private static Field findField(Class<?> owner, String official, String srg) {
        for (String name : new String[]{official, srg}) {
            try {
                Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // try next name
            }
        }
        return null;
    }

    /**
     * A null field or denied access reads as false; readFloat below does the same with its
     * fallback.
     */
    private static boolean readBoolean(Object owner, Field field) {
        if (field == null) {
            return false;
        }
        try {
            return field.getBoolean(owner);
        } catch (IllegalAccessException ignored) {
            return false;
        }
    }

    private static float readFloat(Object owner, Field field, float fallback) {
        if (field == null) {
            return fallback;
        }
        try {
            return field.getFloat(owner);
        } catch (IllegalAccessException ignored) {
            return fallback;
        }
    }

    /**
     * Returns the renderer's own layer list, not a copy; the callers here only read it.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> layersOf(LivingEntityRenderer<?, ?, ?> renderer) {
        if (LAYERS_FIELD == null) {
            return List.of();
        }
        try {
            Object value = LAYERS_FIELD.get(renderer);
            if (value instanceof List<?> list) {
                return (List<Object>) list;
            }
        } catch (IllegalAccessException ignored) {
            // API drift must not break rendering; fall back to treating this as the only layer.
        }
        return List.of();
    }

    /**
     * Looks the name up from the layer's class upwards; a field of that name with a
     * non-EntityModel type is passed over in favour of the superclass. Returns null if no class
     * declares it.
     */
    private static Object namedEntityModelField(Object layer, String name) {
        for (Class<?> search = layer.getClass(); search != null && search != Object.class; search = search.getSuperclass()) {
            try {
                java.lang.reflect.Field field = search.getDeclaredField(name);
                if (!EntityModel.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                return field.get(layer);
            } catch (ReflectiveOperationException ignored) {
                // Try the superclass.
            }
        }
        return null;
    }

    /**
     * First EntityModel-typed field found, subclass fields before superclass ones; its value may
     * itself be null.
     */
    private static Object firstEntityModelField(Object layer) {
        for (Class<?> search = layer.getClass(); search != null && search != Object.class; search = search.getSuperclass()) {
            for (java.lang.reflect.Field field : search.getDeclaredFields()) {
                if (EntityModel.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    try {
                        return field.get(layer);
                    } catch (IllegalAccessException skipped) {
                        // Try the next field.
                    }
                }
            }
        }
        return null;
    }

    /**
     * Grows a box by the same amount on every side into a new array, e.g. -4..4 with 1 gives
     * -5..5.
     */
    private static float[] inflateCube(float[] c, float inflate) {
        return new float[]{
                c[0] - inflate, c[1] - inflate, c[2] - inflate,
                c[3] + inflate, c[4] + inflate, c[5] + inflate
        };
    }

    private static float[] expandCubeToSize(float[] c, float size) {
        float cx = (c[0] + c[3]) / 2.0f;
        float cy = (c[1] + c[4]) / 2.0f;
        float cz = (c[2] + c[5]) / 2.0f;
        float half = size / 2.0f;
        return new float[]{
                cx - half, cy - half, cz - half,
                cx + half, cy + half, cz + half
        };
    }

    /**
     * Skips flat cubes whose height is under 85% of both width and depth, then scores the rest as
     * height over depth times 10 minus minY, so tall cubes reaching further up win. Example: a
     * 6-wide, 10-tall, 6-deep cube from minY -10 scores 100/6 + 10, about 26.7. Null when every
     * cube is flat or there are none.
     */
    private static float[] uprightSkullCube(ModelPart head) {
        List<ModelPart.Cube> cubes = cubesOf(head);
        ModelPart.Cube best = null;
        float bestScore = Float.NEGATIVE_INFINITY;
        for (ModelPart.Cube cube : cubes) {
            float w = cube.maxX - cube.minX;
            float h = cube.maxY - cube.minY;
            float d = cube.maxZ - cube.minZ;
            if (h < d * 0.85f && h < w * 0.85f) {
                continue;
            }
            float score = (h / Math.max(1.0f, d)) * 10.0f - cube.minY;
            if (score > bestScore) {
                bestScore = score;
                best = cube;
            }
        }
        if (best == null) {
            return null;
        }
        return new float[]{best.minX, best.minY, best.minZ, best.maxX, best.maxY, best.maxZ};
    }

    /**
     * Keeps X and Y and cuts the depth to the smallest side, at most 8, measured from the min Z
     * face. Example: 7 by 7 by 10 from Z -5 becomes Z -5..2.
     */
    private static float[] frontalSitCube(float[] c) {
        float w = c[3] - c[0];
        float h = c[4] - c[1];
        float d = c[5] - c[2];
        float sitD = Math.min(8.0f, Math.min(w, Math.min(h, d)));
        return new float[]{c[0], c[1], c[2], c[3], c[4], c[2] + sitD};
    }

    /**
     * The part's live cube list read by reflection; empty when the handle is missing or the read
     * fails.
     */
    @SuppressWarnings("unchecked")
    private static List<ModelPart.Cube> cubesOf(ModelPart part) {
        if (CUBES_FIELD == null) {
            return List.of();
        }
        try {
            Object value = CUBES_FIELD.get(part);
            if (value instanceof List<?> list) {
                return (List<ModelPart.Cube>) list;
            }
        } catch (IllegalAccessException ignored) {
            // Same fallback as layer discovery above.
        }
        return List.of();
    }

    /**
     * The part's live child map read by reflection; empty when the handle is missing or the read
     * fails.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, ModelPart> childrenOf(ModelPart part) {
        if (CHILDREN_FIELD == null) {
            return Map.of();
        }
        try {
            Object value = CHILDREN_FIELD.get(part);
            if (value instanceof Map<?, ?> map) {
                return (Map<String, ModelPart>) map;
            }
        } catch (IllegalAccessException ignored) {
            // Same fallback as layer discovery above.
        }
        return Map.of();
    }

    /**
     * The part's own largest cube in its local space; if it has none, the largest non-skipped
     * child cube moved by that child's pivot, ignoring rotation. Null when no child cube has
     * positive volume.
     */
    private static float[] primaryCube(ModelPart head) {
        float[] fromCubes = largestCube(cubesOf(head), 0.0f, 0.0f, 0.0f);
        if (fromCubes != null) {
            return fromCubes;
        }
        float[] best = null;
        float bestVol = 0.0f;
        for (Map.Entry<String, ModelPart> entry : childrenOf(head).entrySet()) {
            if (skipHorizChild(entry.getKey())) {
                continue;
            }
            float[] cube = largestCube(cubesOf(entry.getValue()),
                    entry.getValue().x, entry.getValue().y, entry.getValue().z);
            if (cube == null) {
                continue;
            }
            float vol = (cube[3] - cube[0]) * (cube[4] - cube[1]) * (cube[5] - cube[2]);
            if (vol > bestVol) {
                bestVol = vol;
                best = cube;
            }
        }
        return best;
    }

    /**
     * The first cube always becomes the start, so a list of flat cubes still yields one; later
     * cubes replace it only with strictly larger volume. The result is shifted by the given pivot.
     */
    private static float[] largestCube(List<ModelPart.Cube> cubes, float px, float py, float pz) {
        if (cubes == null || cubes.isEmpty()) {
            return null;
        }
        ModelPart.Cube best = null;
        float bestVol = 0.0f;
        for (ModelPart.Cube cube : cubes) {
            float vol = (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
            if (best == null || vol > bestVol) {
                best = cube;
                bestVol = vol;
            }
        }
        if (best == null) {
            return null;
        }
        return new float[]{
                best.minX + px, best.minY + py, best.minZ + pz,
                best.maxX + px, best.maxY + py, best.maxZ + pz
        };
    }

    private static ModelPart firstPart(Iterable<ModelPart> parts) {
        for (ModelPart part : parts) {
            return part;
        }
        return null;
    }

    /**
     * Tree search first, then a field with exactly that name.
     */
    private static ModelPart findBone(EntityModel<?> model, String name) {
        ModelPart found = findDescendant(model.root(), name);
        if (found != null) {
            return found;
        }
        return findNamedPart(model, name);
    }

    /**
     * Resolves a horse's body: a descendant named "body", then a field named {@code body}, then a
     * root child named "body", and finally the {@link ModelPart} field holding the largest cube.
     */
    private static ModelPart findHorseBody(EntityModel<?> model) {
        ModelPart found = findDescendant(model.root(), "body");
        if (found != null) {
            return found;
        }
        ModelPart named = findNamedPart(model, "body");
        if (named != null) {
            return named;
        }
        try {
            ModelPart root = model.root();
            if (root != null && root.hasChild("body")) {
                return root.getChild("body");
            }
        } catch (Throwable ignored) {
            // A body-less root is not an error; the field scan below still applies.
        }
        // Picks by largest primary cube volume; may be null when no ModelPart field has a cube.
        return largestModelPartField(model);
    }

    /** The {@link ModelPart}-typed field (declared or inherited) with the largest solid cube. */
    private static ModelPart largestModelPartField(Object model) {
        ModelPart best = null;
        float bestVol = 0f;
        for (Class<?> search = model.getClass(); search != null && search != Object.class; search = search.getSuperclass()) {
            for (java.lang.reflect.Field field : search.getDeclaredFields()) {
                if (ModelPart.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(model);
                        if (value instanceof ModelPart part) {
                            float[] cube = primaryCube(part);
                            if (cube != null) {
                                float vol = (cube[3] - cube[0]) * (cube[4] - cube[1]) * (cube[5] - cube[2]);
                                if (vol > bestVol) { bestVol = vol; best = part; }
                            }
                        }
                    } catch (Exception ex) {
                        // an unreadable field can't help find the body; skip it
                    }
                }
            }
        }
        return best;
    }

    /** Finds a {@link ModelPart} field of the model (declared or inherited) by name. */
    private static ModelPart findNamedPart(Object model, String name) {
        for (Class<?> search = model.getClass(); search != null && search != Object.class; search = search.getSuperclass()) {
            for (java.lang.reflect.Field field : search.getDeclaredFields()) {
                if (!ModelPart.class.isAssignableFrom(field.getType()) || !name.equals(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof ModelPart part) {
                        return part;
                    }
                } catch (Exception ex) {
                    // An unreadable field is not useful; scan other candidates.
                }
            }
        }
        return null;
    }

    /**
     * Outside HeadedModel, returns the first field whose name contains head, checking subclass
     * fields first, else the first ModelPart field seen; fields holding other types are passed
     * over.
     */
    private ModelPart findHeadPart(Object model) {
        if (model instanceof net.minecraft.client.model.HeadedModel headed) {
            return headed.getHead();
        }
        Class<?> search = model.getClass();
        ModelPart firstPart = null;
        while (search != null && search != Object.class) {
            for (java.lang.reflect.Field field : search.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (!(value instanceof ModelPart part)) {
                        continue;
                    }
                    String name = field.getName().toLowerCase();
                    if (name.contains("head")) {
                        return part;
                    }
                    if (firstPart == null) {
                        firstPart = part;
                    }
                } catch (Exception ex) {
                    // Ignore and continue probing other fields.
                }
            }
            search = search.getSuperclass();
        }
        return firstPart;
    }
}
