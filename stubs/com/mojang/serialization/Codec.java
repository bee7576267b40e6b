// Stand-in for DataFixerUpper's Codec (host stub, not Mojang code): turns values into NBT tags and back.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.*;

/**
 * Unlike DataFixerUpper's Codec, which works through DynamicOps and reports failures as a
 * DataResult, this stub only handles NBT tags and throws IllegalStateException on a tag of the
 * wrong type.
 */
public interface Codec<A> {
    Tag encode(A value);
    A decode(Tag tag);
    Codec<String> STRING = of(StringTag::valueOf, t -> as(t, StringTag.class).value());
    Codec<Integer> INT = of(IntTag::valueOf, t -> as(t, IntTag.class).value());
    Codec<Long> LONG = of(LongTag::valueOf, t -> as(t, LongTag.class).value());
    Codec<Boolean> BOOL = of(ByteTag::valueOf, t -> as(t, ByteTag.class).value() != 0);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }

    static <T extends Tag> T as(Tag tag, Class<T> type) {
        if (type.isInstance(tag)) return type.cast(tag);
        throw new IllegalStateException("Expected " + type.getSimpleName() + " but found " + tag);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag tag = new ListTag();
            for (A a : list) tag.add(encode(a));
            return tag;
        }, t -> as(t, ListTag.class).stream().map(this::decode).toList());
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, tag) -> tag.put(name, encode(value)), tag -> {
            if (!tag.contains(name)) throw new IllegalStateException("No key " + name + " in " + tag);
            return decode(tag.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of((value, tag) -> {
            if (!value.equals(defaultValue)) tag.put(name, encode(value));
        }, tag -> tag.contains(name) ? decode(tag.get(name)) : defaultValue);
    }
}
