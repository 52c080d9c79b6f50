// Stand-in for the game's enchantments component of a stack: enchantment -> level.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = CompoundTag.CODEC.xmap(ItemEnchantments::fromTag, ItemEnchantments::toTag);

    private final Map<Enchantment, Integer> levels;

    public ItemEnchantments(Map<Enchantment, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment.value(), 0);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Enchantment, Integer> e : levels.entrySet()) {
            Identifier id = BuiltInRegistries.ENCHANTMENT.getKey(e.getKey());
            if (id != null) {
                tag.putInt(id.toString(), e.getValue());
            }
        }
        return tag;
    }

    private static ItemEnchantments fromTag(CompoundTag tag) {
        Map<Enchantment, Integer> levels = new LinkedHashMap<>();
        for (String key : tag.keySet()) {
            Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.getValue(Identifier.tryParse(key));
            if (enchantment != null) {
                levels.put(enchantment, tag.getIntOr(key, 1));
            }
        }
        return new ItemEnchantments(levels);
    }
}
