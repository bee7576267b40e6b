// Stand-in for Minecraft's MouseButtonInfo (host stub, not Mojang code): which GLFW mouse button, with modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
