// Stand-in for Minecraft's NbtIo (host stub, not Mojang code): gzip binary NBT with a named root compound.
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public final class NbtIo {
    public static CompoundTag readCompressed(Path file, NbtAccounter acc) throws IOException { return readCompressed(Files.newInputStream(file), acc); }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter acc) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read((byte) 10, in, acc, 0);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException { writeCompressed(tag, Files.newOutputStream(file)); }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            out.writeByte(10);
            out.writeUTF("");
            write(tag, out);
        }
    }

    /**
     * A tag of any other kind reaches the compound cast and fails here, whereas Minecraft writes
     * every tag type.
     */
    private static void write(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.value());
        else if (tag instanceof IntTag t) out.writeInt(t.value());
        else if (tag instanceof LongTag t) out.writeLong(t.value());
        else if (tag instanceof StringTag t) out.writeUTF(t.value());
        else if (tag instanceof ListTag t) {
            out.writeByte(t.isEmpty() ? 0 : t.get(0).getId());
            out.writeInt(t.size());
            for (Tag e : t) write(e, out);
        } else {
            CompoundTag c = (CompoundTag) tag;
            for (String key : c.keySet()) {
                out.writeByte(c.get(key).getId());
                out.writeUTF(key);
                write(c.get(key), out);
            }
            out.writeByte(0);
        }
    }

    private static Tag read(byte type, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested deeper than 512");
        acc.accountBytes(8);
        // Reads only byte, int, long, string, list and compound ids and throws on any other, while
        // Minecraft's NbtIo also reads short, float, double and the three array tag types.
        switch (type) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 4: return new LongTag(in.readLong());
            case 8:
                String s = in.readUTF();
                acc.accountBytes(2L * s.length());
                return new StringTag(s);
            case 9:
                byte elementType = in.readByte();
                int n = in.readInt();
                if (n < 0 || n > 0 && elementType == 0) throw new IOException("Bad NBT list");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(elementType, in, acc, depth + 1));
                return list;
            case 10:
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) c.put(in.readUTF(), read(t, in, acc, depth + 1));
                return c;
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
