// Stand-in for Minecraft's MouseButtonEvent (host stub, not Mojang code): a mouse button at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return buttonInfo.button(); }
}
