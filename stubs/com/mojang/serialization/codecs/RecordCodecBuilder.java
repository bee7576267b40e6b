// Stand-in for DataFixerUpper's RecordCodecBuilder (host stub, not Mojang code): a record codec from 1-8 fields, as a compound tag.
package com.mojang.serialization.codecs;

import com.mojang.serialization.*;
import java.util.function.*;
import net.minecraft.nbt.CompoundTag;

@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;
    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }
    public static <O> Codec<O> create(Function<Instance<O>, ? extends Codec<O>> builder) { return builder.apply(new Instance<>()); }

    /**
     * DataFixerUpper's Instance offers group for up to 16 fields; this stub stops at 8, so a
     * record with more fields has no matching group here.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) { return new P1<>(a); }
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(a, b); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { return new P3<>(a, b, c); }
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) { return new P4<>(a, b, c, d); }
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) { return new P5<>(a, b, c, d, e); }
        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) { return new P6<>(a, b, c, d, e, f); }
        public <A, B, C, D, E, F, G> P7<O, A, B, C, D, E, F, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g) { return new P7<>(a, b, c, d, e, f, g); }
        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) { return new P8<>(a, b, c, d, e, f, g, h); }
    }

    static class Product<O> {
        private final RecordCodecBuilder<O, ?>[] fields;

        Product(RecordCodecBuilder<O, ?>... fields) { this.fields = fields; }

        /**
         * In DataFixerUpper a record codec reports a bad field as a DataResult error; here
         * decoding stops at the first field decoder that throws, and encoding always builds a new
         * CompoundTag.
         */
        Codec<O> build(Function<Object[], O> make) {
            return Codec.of(o -> {
                CompoundTag tag = new CompoundTag();
                for (RecordCodecBuilder<O, ?> f : fields) f.write(o, tag);
                return tag;
            }, t -> {
                CompoundTag tag = Codec.as(t, CompoundTag.class);
                Object[] values = new Object[fields.length];
                for (int i = 0; i < values.length; i++) values[i] = fields[i].codec.decode(tag);
                return make.apply(values);
            });
        }
    }

    private void write(O o, CompoundTag tag) { codec.encode(getter.apply(o), tag); }

    public static final class P1<O, A> extends Product<O> {
        P1(RecordCodecBuilder<O, ?>... f) { super(f); }
        /**
         * Every apply in this stub ignores the Instance argument, while DataFixerUpper's apply
         * uses it as the Applicative that combines the field results.
         */
        public Codec<O> apply(Instance<O> i, Function<A, O> fn) { return build(v -> fn.apply((A) v[0])); }
    }
    public static final class P2<O, A, B> extends Product<O> {
        P2(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, BiFunction<A, B, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1])); }
    }
    public static final class P3<O, A, B, C> extends Product<O> {
        P3(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function3<A, B, C, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2])); }
    }
    public static final class P4<O, A, B, C, D> extends Product<O> {
        P4(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function4<A, B, C, D, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3])); }
    }
    public static final class P5<O, A, B, C, D, E> extends Product<O> {
        P5(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function5<A, B, C, D, E, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4])); }
    }
    public static final class P6<O, A, B, C, D, E, F> extends Product<O> {
        P6(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function6<A, B, C, D, E, F, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5])); }
    }
    public static final class P7<O, A, B, C, D, E, F, G> extends Product<O> {
        P7(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function7<A, B, C, D, E, F, G, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6])); }
    }
    public static final class P8<O, A, B, C, D, E, F, G, H> extends Product<O> {
        P8(RecordCodecBuilder<O, ?>... f) { super(f); }
        public Codec<O> apply(Instance<O> i, Function8<A, B, C, D, E, F, G, H, O> fn) { return build(v -> fn.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7])); }
    }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    public interface Function5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    public interface Function6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }
    public interface Function7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }
    public interface Function8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }
}
