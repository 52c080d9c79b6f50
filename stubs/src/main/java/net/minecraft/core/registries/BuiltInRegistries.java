// Stand-in for the game's built-in registries: real id <-> object maps the stand-in and the mod fill.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    /** Enchantments are data in the game; here the three the mod names are fixed entries. */
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT);

    static {
        for (ResourceKey<Enchantment> key : List.of(Enchantments.POWER, Enchantments.PUNCH, Enchantments.FLAME)) {
            ENCHANTMENT.add(key.identifier(), new Enchantment(key.identifier()));
        }
    }

    private BuiltInRegistries() {
    }
}
