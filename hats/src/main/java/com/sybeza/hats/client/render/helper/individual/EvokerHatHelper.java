package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Evoker;

/**
 * Sets the evoker hat pose. Other entities return before anything is changed.
 */
public class EvokerHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Evokers
        if (!(entity instanceof Evoker)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.7f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.45; // height above head
        double sz = -0.03; // forward/backward tweak
        // Because the shift follows the 0.7 scale, sy = 0.45 lifts the hat by 0.315 in parent
        // units.
        pose.m_85837_(0.0, sy, sz);
    }
}
