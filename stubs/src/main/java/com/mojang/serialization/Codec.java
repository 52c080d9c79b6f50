// Stand-in for the serialization library's codec: encodes a value to an NBT tag and back.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Tag encodeTag(A value);

    A decodeTag(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encodeTag(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeTag(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encodeTag(from.apply(b)), tag -> {
            A a = decodeTag(tag);
            return a == null ? null : to.apply(a);
        });
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // Runtime exceptions become an error result here; the serialization library lets them
        // propagate.
        try {
            Tag tag = encodeTag(value);
            return tag == null ? DataResult.error("Could not encode " + value) : DataResult.success(ops.fromTag(tag));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            A value = decodeTag(ops.toTag(input));
            return value == null ? DataResult.error("Could not decode " + input) : DataResult.success(value);
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e.getMessage()));
        }
    }
}
