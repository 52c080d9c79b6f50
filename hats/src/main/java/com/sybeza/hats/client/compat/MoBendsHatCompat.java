package com.sybeza.hats.client.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.neoforged.fml.ModList;

/**
 * Optional Mo' Bends coordination: with Mo' Bends animating the body, the hat should follow the
 * head pose it computes instead of the vanilla head part.
 */
public final class MoBendsHatCompat {
    private MoBendsHatCompat() {}

    private static final String MOD_ID = "mobends";

    /**
     * Null until the first isMoBendsLoaded call, so "not checked yet" is kept apart from "not
     * loaded".
     */
    private static Boolean present;

    public static boolean isMoBendsLoaded() {
        // The mod check runs once and is cached for all later calls.
        if (present == null) {
            present = ModList.get().isLoaded(MOD_ID);
        }
        return present;
    }

    /**
     * Moves the pose onto Mo' Bends' animated head and returns true, or leaves the pose alone and
     * returns false, in which case the caller poses the vanilla head itself.
     *
     * <p>No animated head pose is read from Mo' Bends here, so the vanilla head path is used.
     */
    public static boolean tryApplyAnimatedMobendsHead(PoseStack poseStack) {
        return false;
    }
}
