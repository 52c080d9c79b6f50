package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Pillager;

/**
 * Sets the pillager hat pose. Other entities return before any change.
 */
public class PillagerHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Pillagers
        if (!(entity instanceof Pillager)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.7f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.43; // height above head
        double sz = -0.03; // forward/backward tweak
        // In scaled units, 0.43 × 0.7 = 0.301 up and -0.03 × 0.7 = -0.021 on z.
        pose.m_85837_(0.0, sy, sz);
    }
}
