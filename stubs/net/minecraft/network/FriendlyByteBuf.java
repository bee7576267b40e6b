// Stand-in for Minecraft's FriendlyByteBuf (host stub, not Mojang code): a growable byte buffer with a read index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class FriendlyByteBuf {
    private byte[] data;
    private int size, reader;
    public FriendlyByteBuf() { this(new byte[0]); }
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); size = bytes.length; }
    public byte[] toByteArray() { return Arrays.copyOf(data, size); }

    public FriendlyByteBuf writeByte(int b) {
        if (size == data.length) data = Arrays.copyOf(data, Math.max(16, size * 2));
        data[size++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (reader >= size) throw new IndexOutOfBoundsException("Read past the end of the buffer (" + size + " bytes)");
        return data[reader++];
    }

    private FriendlyByteBuf writeFixed(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) writeByte((int) (v >>> i * 8));
        return this;
    }

    private long readFixed(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) { return writeFixed(v, 4); }
    public int readInt() { return (int) readFixed(4); }
    public FriendlyByteBuf writeLong(long v) { return writeFixed(v, 8); }
    public long readLong() { return readFixed(8); }
    public FriendlyByteBuf writeUUID(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeVarLong(long v) {
        for (; (v & ~0x7FL) != 0; v >>>= 7) writeByte((int) (v & 0x7F) | 0x80);
        return writeByte((int) v);
    }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if (b >= 0) return v;
        }
        throw new IllegalStateException("VarLong too big");
    }

    public FriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }
    /**
     * Accepts up to ten bytes and keeps the low 32 bits, while Minecraft's readVarInt throws once
     * a VarInt runs past five bytes.
     */
    public int readVarInt() { return (int) readVarLong(); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public byte[] readByteArray() {
        int n = readVarInt();
        if (n < 0 || n > size - reader) throw new IllegalStateException("Bad byte array length " + n);
        reader += n;
        return Arrays.copyOfRange(data, reader - n, reader);
    }

    /**
     * No length cap here, unlike Minecraft's writeUtf and readUtf, which throw above 32767
     * characters by default.
     */
    public FriendlyByteBuf writeUtf(String s) { return writeByteArray(s.getBytes(StandardCharsets.UTF_8)); }
    public String readUtf() { return new String(readByteArray(), StandardCharsets.UTF_8); }
}
