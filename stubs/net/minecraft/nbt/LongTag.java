// Stand-in for Minecraft's LongTag (host stub, not Mojang code): NBT long, type 4.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long v) { return new LongTag(v); }
    @Override public byte getId() { return 4; }
}
