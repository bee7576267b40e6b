// Stand-in for Minecraft's Window (host stub, not Mojang code): a fixed 480x270 window at GUI scale 1 (window pixels = GUI units).
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed size here; Minecraft's Window reports its current scaled size.
     */
    public int getGuiScaledWidth() { return 480; }

    public int getGuiScaledHeight() { return 270; }

    public int getHeight() { return 270; }
}
