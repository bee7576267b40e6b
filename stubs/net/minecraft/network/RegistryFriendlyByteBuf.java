// Stand-in for Minecraft's RegistryFriendlyByteBuf (host stub, not Mojang code): the byte buffer network messages use.
package net.minecraft.network;

/**
 * Holds no registry access, unlike Minecraft's, whose constructor takes one.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}
    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
