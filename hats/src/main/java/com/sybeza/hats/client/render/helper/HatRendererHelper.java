/*
 * Chooses the hat transform for a rendered living entity by testing its runtime type against a
 * fixed chain of instanceof checks. It then hands the entity, the pose stack and the partial tick
 * to the matching per-entity helper, which rotates, scales and offsets that pose in place. The
 * first matching branch runs and returns, so a subtype must be tested before any broader type it
 * also matches. An entity that matches no branch gets no transform.
 */
package com.sybeza.hats.client.render.helper;

import com.sybeza.hats.client.render.helper.individual.ChickenHatHelper;
import com.sybeza.hats.client.render.helper.individual.CowHatHelper;
import com.sybeza.hats.client.render.helper.individual.CreeperHatHelper;
import com.sybeza.hats.client.render.helper.individual.DrownedHatHelper;
import com.sybeza.hats.client.render.helper.individual.EndermanHatHelper;
import com.sybeza.hats.client.render.helper.individual.EvokerHatHelper;
import com.sybeza.hats.client.render.helper.individual.GlowSquidHatHelper;
import com.sybeza.hats.client.render.helper.individual.HuskHatHelper;
import com.sybeza.hats.client.render.helper.individual.IronGolemHatHelper;
import com.sybeza.hats.client.render.helper.individual.PigHatHelper;
import com.sybeza.hats.client.render.helper.individual.PiglinBruteHatHelper;
import com.sybeza.hats.client.render.helper.individual.PiglinHatHelper;
import com.sybeza.hats.client.render.helper.individual.PillagerHatHelper;
import com.sybeza.hats.client.render.helper.individual.PlayerHatHelper;
import com.sybeza.hats.client.render.helper.individual.SheepHatHelper;
import com.sybeza.hats.client.render.helper.individual.SkeletonHatHelper;
import com.sybeza.hats.client.render.helper.individual.SquidHatHelper;
import com.sybeza.hats.client.render.helper.individual.StrayHatHelper;
import com.sybeza.hats.client.render.helper.individual.VillagerHatHelper;
import com.sybeza.hats.client.render.helper.individual.VindicatorHatHelper;
import com.sybeza.hats.client.render.helper.individual.WanderingTraderHatHelper;
import com.sybeza.hats.client.render.helper.individual.WitherSkeletonHatHelper;
import com.sybeza.hats.client.render.helper.individual.ZombieHatHelper;
import com.sybeza.hats.client.render.helper.individual.ZombieVillagerHatHelper;
import com.sybeza.hats.client.render.helper.individual.ZombifiedPiglinHatHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;

public class HatRendererHelper {
    /**
     * Branch order, not how specific a type is, decides which helper runs; partialTicks is passed
     * through unchanged to the chosen helper.
     */
    public static void applyTransforms(LivingEntity entity, PoseStack pose, float partialTicks) {
        // Players
        if (entity instanceof Player player) {
            // Players are tested first and handed to the helper that picks a larger hat scale when
            // something is worn in the head slot.
            PlayerHatHelper.apply(player, pose, partialTicks);
            return;
        }

        // Zombies (zombie villager checked first, it is a zombie too)
        if (entity instanceof ZombieVillager zombieVillager) {
            ZombieVillagerHatHelper.apply(zombieVillager, pose, partialTicks);
            return;
        }
        // The exclusion sends Husk, Drowned and ZombifiedPiglin past this branch to their own
        // helpers further down; without it, any of them that is a Zombie would get the plain
        // zombie transform and never reach those branches.
        if (entity instanceof Zombie && !(entity instanceof Husk || entity instanceof Drowned || entity instanceof ZombifiedPiglin)) {
            ZombieHatHelper.apply(entity, pose, partialTicks);
            return;
        }
        // A Husk reaches this branch only because the zombie branch above excludes it.
        if (entity instanceof Husk) {
            HuskHatHelper.apply(entity, pose, partialTicks);
            return;
        }
        if (entity instanceof Drowned) {
            DrownedHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // Skeletons
        if (entity instanceof Skeleton) {
            // Skeleton and Stray each have their own tuning: scale 0.68 with height 0.40 here,
            // against 0.66 with 0.42 for a Stray.
            SkeletonHatHelper.apply(entity, pose, partialTicks);
            return;
        }
        if (entity instanceof Stray) {
            StrayHatHelper.apply(entity, pose, partialTicks);
            return;
        }
        if (entity instanceof WitherSkeleton) {
            WitherSkeletonHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // Creepers
        if (entity instanceof Creeper) {
            CreeperHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // Endermen
        if (entity instanceof EnderMan) {
            EndermanHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // Illagers
        if (entity instanceof Pillager pillager) {
            // The pattern variable is the same object as entity. The helper accepts any
            // LivingEntity, so the narrowing only names the match.
            PillagerHatHelper.apply(pillager, pose, partialTicks);
            return;
        }

        if (entity instanceof Vindicator vindicator) {
            VindicatorHatHelper.apply(vindicator, pose, partialTicks);
            return;
        }

        if (entity instanceof Evoker evoker) {
            EvokerHatHelper.apply(evoker, pose, partialTicks);
            return;
        }

        // Villagers
        if(entity instanceof WanderingTrader wandering) {
            // The trader is checked before Villager, so an entity that matched both checks would
            // get the trader transform.
            WanderingTraderHatHelper.apply(wandering, pose, partialTicks);
            return;
        }

        if(entity instanceof Villager villager) {
            VillagerHatHelper.apply(villager, pose, partialTicks);
            return;
        }

        // Golems
        if (entity instanceof IronGolem ironGolem) {
            IronGolemHatHelper.apply(ironGolem, pose, partialTicks);
            return;
        }

        // Piglins
        if(entity instanceof ZombifiedPiglin) {
            // A ZombifiedPiglin reaches this branch only because the zombie branch excludes it,
            // and it is tested ahead of the Piglin and PiglinBrute checks.
            ZombifiedPiglinHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        if(entity instanceof Piglin) {
            PiglinHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // A PiglinBrute gets a slightly larger, higher hat than a Piglin: scale 0.76 and height
        // 0.46, against 0.7 and 0.44.
        if(entity instanceof PiglinBrute) {
            PiglinBruteHatHelper.apply(entity, pose, partialTicks);
            return;
        }

        // Farm animals
        if(entity instanceof Cow cow) {
            // CowHatHelper does no type check of its own, so it relies on this test to keep its
            // transform off other entities.
            CowHatHelper.apply(cow, pose, partialTicks);
            return;
        }

        if(entity instanceof Sheep sheep) {
            SheepHatHelper.apply(sheep, pose, partialTicks);
            return;
        }

        if(entity instanceof Pig pig) {
            PigHatHelper.apply(pig, pose, partialTicks);
            return;
        }

        if(entity instanceof Chicken chicken) {
            ChickenHatHelper.apply(chicken, pose, partialTicks);
            return;
        }

        // Squids (glow squid checked first, it is a squid too)
        if(entity instanceof GlowSquid glowSquid) {
            // The glow squid and squid helpers apply identical values: scale 0.9 and offsets -0.3
            // and -0.02.
            GlowSquidHatHelper.apply(glowSquid, pose, partialTicks);
            return;
        }

        if(entity instanceof Squid squid) {
            // This last branch needs no return; an entity that matches none of the checks leaves
            // the method with its pose unchanged.
            SquidHatHelper.apply(squid, pose, partialTicks);
        }
    }
}
