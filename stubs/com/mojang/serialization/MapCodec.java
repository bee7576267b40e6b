// Stand-in for DataFixerUpper's MapCodec (host stub, not Mojang code): a value stored as field(s) of a compound tag.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.*;
import net.minecraft.nbt.CompoundTag;

public interface MapCodec<A> {
    void encode(A value, CompoundTag into);
    A decode(CompoundTag from);

    static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> encoder, Function<CompoundTag, A> decoder) {
        return new MapCodec<>() {
            @Override public void encode(A value, CompoundTag into) { encoder.accept(value, into); }
            @Override public A decode(CompoundTag from) { return decoder.apply(from); }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }
}
