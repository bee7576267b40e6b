// Stand-in for Minecraft's GameType (host stub, not Mojang code): a player's game mode.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE }
