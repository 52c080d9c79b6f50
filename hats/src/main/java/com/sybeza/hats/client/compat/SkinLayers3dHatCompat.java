package com.sybeza.hats.client.compat;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

/**
 * Optional SkinLayers3D coordination.
 * <ul>
 *   <li>Bigger player hats ({@link #PLAYER_HAT_SCALE}).</li>
 *   <li>Keep the hat layer right after the SkinLayers3D head layer.</li>
 * </ul>
 */
public final class SkinLayers3dHatCompat {
    private SkinLayers3dHatCompat() {}

    private static final String MOD_ID = "skinlayers3d";
    private static final String HEAD_LAYER_CLASS = "dev.tr7zw.skinlayers.renderlayers.HeadLayerFeatureRenderer";
    private static final String CUSTOM_LAYER_CLASS = "dev.tr7zw.skinlayers.renderlayers.CustomLayerFeatureRenderer";

    /** Player hat scale used when SkinLayers3D is installed. */
    public static final float PLAYER_HAT_SCALE = 1.1F;

    private static Boolean present;

    public static boolean isLoaded() {
        // The mod check runs once and is cached for all later calls.
        if (present == null) {
            present = ModList.get().isLoaded(MOD_ID);
        }
        return present;
    }

    /** Use 1.1× scale for player hats when SL3D is installed. */
    public static float playerHatScale(LivingEntity entity) {
        // Only client-side players get the larger scale; other entities and installs without
        // SkinLayers3D keep 1.0.
        if (!isLoaded() || !(entity instanceof AbstractClientPlayer)) {
            return 1.0F;
        }
        return PLAYER_HAT_SCALE;
    }

    /** Place {@code hatRenderer} immediately after the first SL3D head render layer. */
    public static void moveHatLayerAfterSkinHead(List<?> layerRenderers, Object hatRenderer) {
        // Nothing happens when the hat renderer is not already in the list, so this only reorders
        // layers and never adds one.
        if (!isLoaded() || layerRenderers.isEmpty() || !layerRenderers.contains(hatRenderer)) {
            return;
        }

        int targetIndex = indexOfSkinHeadLayer(layerRenderers);
        int currentIndex = layerRenderers.indexOf(hatRenderer);
        if (targetIndex < 0 || currentIndex == targetIndex + 1) {
            return;
        }

        // The list passed in must be mutable; the unchecked cast lets the hat renderer be removed
        // and inserted.
        @SuppressWarnings("unchecked")
        List<Object> mutable = (List<Object>) layerRenderers;
        mutable.remove(hatRenderer);
        // The index is looked up again after removal, because removing the hat from before the
        // head layer shifts that layer down by one.
        targetIndex = indexOfSkinHeadLayer(layerRenderers);
        if (targetIndex >= 0) {
            mutable.add(targetIndex + 1, hatRenderer);
        } else {
            mutable.add(hatRenderer);
        }
    }

    /**
     * The first layer matching either SkinLayers3D class name counts as the head layer.
     */
    private static int indexOfSkinHeadLayer(List<?> layerRenderers) {
        for (int i = 0; i < layerRenderers.size(); i++) {
            String name = layerRenderers.get(i).getClass().getName();
            if (HEAD_LAYER_CLASS.equals(name) || CUSTOM_LAYER_CLASS.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
