// Stand-in for Minecraft's OverlayTexture (host stub, not Mojang code): the "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /**
     * Zero here; Minecraft packs u 0, v 10, giving 0xA0000.
     */
    public static final int NO_OVERLAY = 0;
}
