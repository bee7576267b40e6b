// Stand-in for Minecraft's StringRepresentable (host stub, not Mojang code): a value with a lowercase serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
