package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sets the glow squid hat pose. It uses the same numbers as SquidHatHelper, so keep the two in
 * step if one changes.
 */
public class GlowSquidHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Glow Squids
        if (!(entity instanceof GlowSquid)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale a bit smaller
        float scale = 0.9f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = -0.3; // height offset
        double sz = -0.02; // forward/backward tweak
        // sy is negative, so the hat moves down by 0.3 × 0.9 = 0.27 in parent units after the
        // flips.
        pose.m_85837_(0.0, sy, sz);
    }
}
