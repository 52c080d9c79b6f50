package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;

/**
 * Sets the sheep hat pose. Other entities return with the pose unchanged.
 */
public class SheepHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Sheep
        if (!(entity instanceof Sheep)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale for sheep
        float scale = 0.6f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.09;   // height offset
        double sz = -0.15;  // forward/back offset for face alignment
        // The shift follows the 0.6 scale: 0.09 × 0.6 = 0.054 up and -0.15 × 0.6 = -0.09 on z.
        pose.m_85837_(0.0, sy, sz);
    }
}
