// Stand-in for Minecraft's StreamCodec (host stub, not Mojang code): writes a value to and reads it from a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);
    void encode(B buf, V value);
}
