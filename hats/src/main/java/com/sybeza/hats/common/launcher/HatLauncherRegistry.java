/*
 * Holds the deferred registers for the hat launcher item and the flying hat entity under the
 * "hats" namespace. The holders resolve only after register() attaches both registers to the mod
 * event bus.
 */
package com.sybeza.hats.common.launcher;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Deferred registration for the hat launcher item and the flying-hat entity. */
public final class HatLauncherRegistry {
    private HatLauncherRegistry() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "hats");

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "hats");

    /**
     * The id that register passes in becomes the item's resource key, and stacksTo(1) keeps each
     * launcher and its stored hat choice in its own stack.
     */
    public static final DeferredHolder<Item, Item> HAT_LAUNCHER = ITEMS.register("hat_launcher",
            id -> new HatLauncherItem(new Item.Properties()
                    .setId(ResourceKey.create(
                            Registries.ITEM, id))
                    .stacksTo(1)));

    /**
     * The 0.4 by 0.4 box is small, the client tracking range of 8 is in chunks, and an update
     * interval of 1 sends position every tick so fast-moving hats stay smooth.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HatEntity>> HAT_ENTITY =
            ENTITIES.register("hat",
                    () -> EntityType.Builder.of(HatEntity::new, MobCategory.MISC)
                            .sized(0.4f, 0.4f)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build(ResourceKey.create(
                                    Registries.ENTITY_TYPE,
                                    Identifier.fromNamespaceAndPath("hats", "hat"))));

    /**
     * Both registers must be attached to the mod bus before registration runs, or the holders
     * above never resolve.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }
}
