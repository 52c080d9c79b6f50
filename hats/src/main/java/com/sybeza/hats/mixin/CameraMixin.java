/*
 * After the camera aligns with its entity each frame, this moves it to orbit a subject while the
 * modern GUI camera is active. ModernGuiCamera supplies the transition progress and the user's
 * yaw, pitch, zoom and pan offsets. HatsGui's preview entity, when present, replaces the camera's
 * own entity as the subject. The result is applied through the shadowed setRotation and
 * setPosition, overriding vanilla placement.
 */
package com.sybeza.hats.mixin;

import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.gui.modern.ModernGuiCamera;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow private boolean detached;
    @Shadow private Entity entity;
    @Shadow protected abstract void setRotation(float yRot, float xRot);
    @Shadow protected abstract void setPosition(Vec3 position);

    /** Orbit the modern GUI's preview entity when present, otherwise the camera's entity. */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void hats$orbitForModernGui(float partialTicks, CallbackInfo ci) {
        // First-person cameras are left untouched; only a detached view is repositioned.
        if (!detached) return;
        float progress = ModernGuiCamera.progress(partialTicks);
        if (progress <= 0.0f) return;

        Entity subject = entity;
        Entity preview = HatsGui.getPreviewEntity();
        if (preview != null) subject = preview;
        float playerYaw = subject.getViewYRot(partialTicks);
        // The extra 180 degrees turns the camera to face the subject, so guiYaw 0 views it from
        // the front.
        float camYaw = playerYaw + 180.0f + ModernGuiCamera.guiYaw;
        // Pitch eases from level toward guiPitch as progress rises, held within ±85 degrees so the
        // view never flips over the poles.
        float camPitch = Mth.clamp(Mth.lerp(progress, 0.0f, ModernGuiCamera.guiPitch), -85.0f, 85.0f);
        // At full progress, guiZoom 0 gives 1.8 blocks and guiZoom 1.6 gives 0.2, the minimum; at
        // progress 0.5 and zoom 0 the distance is 0.9.
        float camDist = progress * Mth.clamp(1.8f - ModernGuiCamera.guiZoom, 0.2f, 1.8f);
        // At full progress the subject sits 2 blocks off the view axis plus guiPanX, leaving room
        // beside it for the GUI.
        float lateralOff = progress * 2.0f + ModernGuiCamera.guiPanX;

        float yawRad = camYaw * ((float) Math.PI / 180.0f);
        float pitchRad = camPitch * ((float) Math.PI / 180.0f);
        float cosPitch = Mth.cos(pitchRad);
        float sinYaw = Mth.sin(yawRad);
        float cosYaw = Mth.cos(yawRad);
        float sinPitch = Mth.sin(pitchRad);
        float fwdX = -sinYaw * cosPitch;
        float fwdY = -sinPitch;
        float fwdZ = cosYaw * cosPitch;

        // Interpolating between last and current tick positions keeps the orbit from jittering
        // between ticks.
        double eyeX = Mth.lerp(partialTicks, subject.xo, subject.getX());
        double eyeY = Mth.lerp(partialTicks, subject.yo, subject.getY()) + subject.getEyeHeight();
        double eyeZ = Mth.lerp(partialTicks, subject.zo, subject.getZ());

        setRotation(camYaw, camPitch);
        // Steps back from the eye along the forward vector by camDist, shifts sideways by
        // lateralOff, and raises by guiPanY.
        setPosition(new Vec3(
                eyeX - fwdX * camDist - cosYaw * lateralOff,
                eyeY - fwdY * camDist + ModernGuiCamera.guiPanY,
                eyeZ - fwdZ * camDist - sinYaw * lateralOff));
    }
}
