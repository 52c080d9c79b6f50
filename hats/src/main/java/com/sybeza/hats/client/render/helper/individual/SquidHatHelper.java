package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Squid;

/**
 * Sets the squid hat pose. It uses the same numbers as GlowSquidHatHelper.
 */
public class SquidHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Squids
        if (!(entity instanceof Squid)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale a bit smaller
        float scale = 0.9f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = -0.3; // height offset
        double sz = -0.02; // forward/backward tweak
        // A negative sy lowers the hat by 0.27 in parent units, because the shift is scaled by
        // 0.9.
        pose.m_85837_(0.0, sy, sz);
    }
}
