package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;

/**
 * Sets the skeleton hat pose. Other entities are ignored.
 */
public class SkeletonHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Skeleton
        if (!(entity instanceof Skeleton)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.68f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.40; // height above head
        double sz = 0.0;  // forward/backward tweak
        // The shift follows the 0.68 scale, so sy = 0.40 becomes 0.272 in parent units.
        pose.m_85837_(0.0, sy, sz);
    }
}
