/*
 * Declares deferred registers for entity types and items under the hats namespace, holding the hat
 * stand entity type and its item. register attaches both registers to the given event bus. The
 * holders resolve only after that registration runs, so register must be called during mod setup
 * before anything calls get on HAT_STAND_ENTITY or HAT_STAND_ITEM.
 */
package com.sybeza.hats.common.hatstand;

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

public final class HatStandRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "hats");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "hats");

    public static final DeferredHolder<EntityType<?>, EntityType<HatStandEntity>> HAT_STAND_ENTITY =
            ENTITIES.register("hat_stand", () -> EntityType.Builder.of(HatStandEntity::new, MobCategory.MISC)
                    .sized(0.5625F, 0.6875F)
                    .clientTrackingRange(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath("hats", "hat_stand"))));

    public static final DeferredHolder<Item, Item> HAT_STAND_ITEM =
            ITEMS.register("hat_stand", id ->
                    new HatStandItem(new Item.Properties()
                            .setId(ResourceKey.create(Registries.ITEM, id))
                            .stacksTo(16)));

    private HatStandRegistry() {}

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
    }
}
