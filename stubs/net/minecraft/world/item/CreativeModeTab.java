// Stand-in for Minecraft's CreativeModeTab (host stub, not Mojang code): the type creative tab keys point to.
package net.minecraft.world.item;

public class CreativeModeTab {
}
