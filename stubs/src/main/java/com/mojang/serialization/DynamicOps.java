// Stand-in for the serialization library's ops: converts between a format's values and NBT tags.
package com.mojang.serialization;

import net.minecraft.nbt.Tag;

public interface DynamicOps<T> {
    Tag toTag(T value);

    T fromTag(Tag tag);
}
