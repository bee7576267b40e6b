// Stand-in for Minecraft's DataFixTypes (host stub, not Mojang code): the kind of saved data (no upgrades are run).
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL }
