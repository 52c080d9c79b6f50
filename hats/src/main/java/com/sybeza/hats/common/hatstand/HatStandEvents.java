/*
 * Registers event hooks for the hat stand that give its entity type the base living attributes.
 * They also list the hat stand item in the functional blocks creative tab and the hat launcher in
 * the tools and utilities tab.
 */
package com.sybeza.hats.common.hatstand;

import com.sybeza.hats.common.launcher.HatLauncherRegistry;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@EventBusSubscriber(modid = "hats")
public final class HatStandEvents {

    private HatStandEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // A living entity type needs registered attributes before it can be created, so the hat
        // stand receives the plain living set.
        event.put(HatStandRegistry.HAT_STAND_ENTITY.get(), LivingEntity.createLivingAttributes().build());
    }

    @SubscribeEvent
    public static void creativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(HatStandRegistry.HAT_STAND_ITEM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(HatLauncherRegistry.HAT_LAUNCHER.get());
        }
    }
}
