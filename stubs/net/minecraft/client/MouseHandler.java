// Stand-in for Minecraft's MouseHandler (host stub, not Mojang code): where the mouse was last put (GUI = window pixels here).
package net.minecraft.client;

public class MouseHandler {
    public double x = -1, y = -1;

    public double ypos() { return y; }
}
