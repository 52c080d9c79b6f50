/*
 * Flips the pose 180 degrees in pitch and yaw, then scales and raises a player's hat, using a
 * larger scale when a helmet is worn.
 */
package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerHatHelper {
    public static void apply(LivingEntity entity, PoseStack pose, float partialTicks) {
        if(!(entity instanceof Player player)) {
            return;
        }

        // Base orientation
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f));

        // Default scale/offset
        float scale = 0.62f;
        double sy = 0.42;

        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // With a helmet, the scale rises from 0.62 to 0.70 while sy stays at 0.42. Because scaling
        // comes first, the raise grows from about 0.26 to 0.29 in the caller's frame.
        if (!helmet.m_41619_()) {
            // Hat slightly bigger over a helmet
            scale = 0.70f;
            sy = 0.42;
        }

        pose.m_85841_(scale, scale, scale);
        pose.m_85837_(0.0, sy, 0.0);
    }
}
