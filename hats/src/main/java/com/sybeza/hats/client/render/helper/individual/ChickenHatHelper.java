package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;

/**
 * Sets the chicken hat pose: turned half a turn on two axes, then shrunk, then shifted.
 */
public class ChickenHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Chickens
        if (!(entity instanceof Chicken)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale (smaller for chickens)
        float scale = 0.3f;
        // The scale is applied before the shift, so the shift is measured in scaled units.
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 1.0;   // height adjust
        double sz = -0.06;   // forward/back adjust
        // At scale 0.3, sy = 1.0 lifts the hat by 0.3 and sz = -0.06 moves it by 0.018 in the
        // parent's units.
        pose.m_85837_(0.0, sy, sz);
    }
}
