// Stand-in for Minecraft's CollisionContext (host stub, not Mojang code): who asks for a shape (unused by the host).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
