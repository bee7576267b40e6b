// Stand-in for Minecraft's ByteTag (host stub, not Mojang code): NBT byte, type 1 (booleans too).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    @Override public byte getId() { return 1; }
}
