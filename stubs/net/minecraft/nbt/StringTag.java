// Stand-in for Minecraft's StringTag (host stub, not Mojang code): NBT string, type 8.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String v) { return new StringTag(v); }
    @Override public byte getId() { return 8; }
}
