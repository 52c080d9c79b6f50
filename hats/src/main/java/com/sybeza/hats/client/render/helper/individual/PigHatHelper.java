package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;

/**
 * Sets the pig hat pose. Other entities return before the pose is touched.
 */
public class PigHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Pigs
        if (!(entity instanceof Pig)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale smaller for pigs
        float scale = 0.7f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.0;   // height offset
        double sz = -0.3;  // forward/back offset for face alignment
        // No lift is applied. The hat only moves on z by -0.3 × 0.7 = -0.21 in parent units to sit
        // over the face.
        pose.m_85837_(0.0, sy, sz);
    }
}
