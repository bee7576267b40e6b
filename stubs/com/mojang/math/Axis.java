// Stand-in for Minecraft's Axis (host stub, not Mojang code): the six unit axes rotations turn about.
package com.mojang.math;

public enum Axis {
    XP(1, 0, 0), XN(-1, 0, 0), YP(0, 1, 0), YN(0, -1, 0), ZP(0, 0, 1), ZN(0, 0, -1);

    public final float x, y, z;

    Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
