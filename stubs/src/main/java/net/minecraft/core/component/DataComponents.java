// Stand-in for the game's item data components: the ones the mod and the stand-in use.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("minecraft:custom_data", CustomData.CODEC);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("minecraft:enchantments", ItemEnchantments.CODEC);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, com.mojang.serialization.Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(name, codec);
        BY_NAME.put(name, type);
        return type;
    }

    public static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name);
    }
}
