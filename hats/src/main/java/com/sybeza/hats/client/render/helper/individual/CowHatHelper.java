package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;

/**
 * Sets the cow hat pose. Unlike the other helpers, it has no type check and changes the pose for
 * any entity it is given.
 */
public class CowHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale (smaller for cows)
        float scale = 0.6f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.0;   // height offset
        double sz = -0.35; // forward/back offset for face alignment
        // This shift comes after the 0.6 scale, so sz = -0.35 moves the hat by 0.21 in unscaled
        // units.
        pose.m_85837_(0.0, sy, sz);

        // Extra height tweak
        pose.m_85837_(0.0, 0.10, 0.0);
    }
}
