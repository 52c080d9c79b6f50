/*
 * Prepares poseStack for a hat on a Zombie Villager, using the shared Axis, scale and offset steps
 * with its own values.
 */
package com.sybeza.hats.client.render.helper.individual;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;

public class ZombieVillagerHatHelper {
    public static void apply(LivingEntity entity, PoseStack poseStack, float partialTicks) {
        // ZombieVillager is also a Zombie, so running ZombieHatHelper as well would stack both
        // sets of changes.
        if (!(entity instanceof ZombieVillager)) return;

        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));

        float scale = 0.7f;
        poseStack.m_85841_(scale, scale, scale);

        poseStack.m_85837_(0.0, 0.42, -0.05);
    }
}
