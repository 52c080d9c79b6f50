package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;

/**
 * Sets the piglin brute hat pose. Other entities leave the pose unchanged.
 */
public class PiglinBruteHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Piglin Brutes
        if (!(entity instanceof PiglinBrute)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.76f; // larger than normal piglin
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.46;
        double sz = 0.0;
        // The shift follows the 0.76 scale, so sy = 0.46 becomes about 0.35 in parent units.
        pose.m_85837_(0.0, sy, sz);
    }
}
