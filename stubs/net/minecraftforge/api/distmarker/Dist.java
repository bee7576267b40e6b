// Stand-in for Forge's Dist (host stub, not Forge code): the two physical sides.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
