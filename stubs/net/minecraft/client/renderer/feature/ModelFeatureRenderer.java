// Stand-in for Minecraft's ModelFeatureRenderer (host stub, not Mojang code): only its CrumblingOverlay type, never built here.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static final class CrumblingOverlay {}
}
