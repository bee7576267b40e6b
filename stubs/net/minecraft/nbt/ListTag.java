// Stand-in for Minecraft's ListTag (host stub, not Mojang code): NBT list, type 9, of same-typed tags.
package net.minecraft.nbt;

public class ListTag extends java.util.ArrayList<Tag> implements Tag {
    @Override public byte getId() { return 9; }
}
