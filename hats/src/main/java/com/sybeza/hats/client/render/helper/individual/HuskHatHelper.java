package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Husk;

/**
 * Sets the husk hat pose. Other entities return with the pose unchanged.
 */
public class HuskHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Husks
        if (!(entity instanceof Husk)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.71f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.44; // height above head
        double sz = 0.0;  // forward/backward tweak
        // The shift follows the 0.71 scale, so sy = 0.44 becomes about 0.312 in parent units.
        pose.m_85837_(0.0, sy, sz);
    }
}
