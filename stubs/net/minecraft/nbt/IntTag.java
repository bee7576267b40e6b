// Stand-in for Minecraft's IntTag (host stub, not Mojang code): NBT int, type 3.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int v) { return new IntTag(v); }
    @Override public byte getId() { return 3; }
}
