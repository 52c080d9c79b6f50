// Stand-in for the game's item data component type: an id and the codec its value saves with.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    public DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    public String name() {
        return name;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return name;
    }
}
