package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Stray;

/**
 * Sets the stray hat pose. Other entities return before the pose is touched.
 */
public class StrayHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Stray
        if (!(entity instanceof Stray)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.66f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.42; // height above head
        double sz = 0.0;  // forward/backward tweak
        // The shift follows the 0.66 scale, so sy = 0.42 becomes about 0.277 in parent units.
        pose.m_85837_(0.0, sy, sz);
    }
}
