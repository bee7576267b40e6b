// Stand-in for Minecraft's CameraRenderState (host stub, not Mojang code): the camera a renderer is given (unused here).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {}
