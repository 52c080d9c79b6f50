package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

/**
 * Sets the creeper hat pose. Non-creepers return before the pose is touched.
 */
public class CreeperHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Creepers
        if (!(entity instanceof Creeper)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.72f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.31; // height above head
        double sz = 0.0;  // forward/backward tweak
        // The shift follows the scale, so sy = 0.31 at scale 0.72 gives a lift of about 0.223 in
        // parent units.
        pose.m_85837_(0.0, sy, sz);
    }
}
