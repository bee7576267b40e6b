// Stand-in for Minecraft's BlockDisplayContext (host stub, not Mojang code): an opaque model display context.
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    public static BlockDisplayContext create() { return new BlockDisplayContext(); }
}
