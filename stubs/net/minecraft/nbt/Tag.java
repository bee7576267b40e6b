// Stand-in for Minecraft's Tag (host stub, not Mojang code): an NBT value and its type id.
package net.minecraft.nbt;

public interface Tag {
    byte getId();
}
