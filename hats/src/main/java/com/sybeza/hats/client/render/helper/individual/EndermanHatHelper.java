/*
 * Fits a hat to an Enderman by turning the pose 180 degrees in pitch and yaw, scaling it by 0.78
 * and then offsetting it.
 */
package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;

public class EndermanHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Only apply for Endermen
        if (!(entity instanceof EnderMan)) return;

        // Flip rotations
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // pitch
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f)); // yaw

        // Scale
        float scale = 0.78f;
        pose.m_85841_(scale, scale, scale);

        // Position offset
        double sy = 0.30;
        double sz = -0.04;
        // The offset comes after the scale, so it shrinks with it: 0.30 and -0.04 end up as about
        // 0.234 and -0.031 in the caller's frame.
        pose.m_85837_(0.0, sy, sz);
    }
}
