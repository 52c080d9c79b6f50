/*
 * Fits a hat to a Villager by turning the pose 180 degrees in pitch and yaw, scaling it by 0.7 and
 * then offsetting it.
 */
package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

public class VillagerHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        if (!(entity instanceof Villager)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.7f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.44;   // height above head
        double sz = -0.05;  // small face alignment tweak
        // Applied after the scale, so 0.44 and -0.05 end up as about 0.308 and -0.035 in the
        // caller's frame.
        pose.m_85837_(0.0, sy, sz);
    }
}
