// Stand-in for Minecraft's PushReaction (host stub, not Mojang code): how pistons treat a block.
package net.minecraft.world.level.material;

/**
 * Minecraft also has DESTROY, BLOCK, IGNORE and PUSH_ONLY.
 */
public enum PushReaction { NORMAL, IMMOVEABLE }
