package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * Sets the iron golem hat pose. Other entities are ignored.
 */
public class IronGolemHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Iron Golems
        if (!(entity instanceof IronGolem)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale (larger for golem)
        float scale = 0.85f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.50; // height above head
        double sz = -0.08; // forward/backward shift
        // In scaled units, 0.50 × 0.85 = 0.425 up and -0.08 × 0.85 = -0.068 on z.
        pose.m_85837_(0.0, sy, sz);
    }
}
