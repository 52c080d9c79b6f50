/*
 * Drives the hat menu's opening animation and camera. Each call to tick() moves a 0 to 1 progress
 * value toward 1 while a ModernHatsScreen is open, and switches the camera to front third-person
 * view. When the screen closes, it snaps progress back to 0 and restores the saved camera.
 * progress() blends the last two tick values for rendering. The public orbit fields are shared
 * static state that resetOrbit() zeroes.
 */
package com.sybeza.hats.client.gui.modern;

import com.sybeza.hats.client.gui.ModernHatsScreen;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

public final class ModernGuiCamera {

    public static float hatMenuProgress;
    public static float hatMenuProgressPrev;

    public static float guiYaw, guiPitch, guiZoom, guiPanX, guiPanY;

    private static CameraType savedCameraType;

    /**
     * Progress gains 0.07 per tick and is clamped at 1, so it is full after 15 ticks (14 × 0.07 =
     * 0.98, then 1.05 is clamped to 1).
     */
    private static final float SPEED = 0.07f;

    private ModernGuiCamera() {}

    public static void resetOrbit() {
        guiYaw = guiPitch = guiZoom = guiPanX = guiPanY = 0f;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // The previous value is saved before it changes so that progress() can blend between the
        // last two ticks.
        hatMenuProgressPrev = hatMenuProgress;
        boolean open = mc.screen instanceof ModernHatsScreen;
        if (open) {
            // Switch to front view while the hat menu is open, remembering the previous camera
            if (savedCameraType == null) {
                savedCameraType = mc.options.getCameraType();
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
            hatMenuProgress = Math.min(1f, hatMenuProgress + SPEED);
        } else if (hatMenuProgress > 0f || savedCameraType != null) {
            hatMenuProgress = 0f;
            hatMenuProgressPrev = 0f;
            if (savedCameraType != null) {
                mc.options.setCameraType(savedCameraType);
                savedCameraType = null;
            }
        }
    }

    public static float progress(float partialTick) {
        // For example, prev 0.14, current 0.21 and partialTick 0.5 give 0.14 + 0.07 × 0.5 = 0.175.
        return hatMenuProgressPrev + (hatMenuProgress - hatMenuProgressPrev) * partialTick;
    }
}
