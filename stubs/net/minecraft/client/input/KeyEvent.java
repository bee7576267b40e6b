// Stand-in for Minecraft's KeyEvent (host stub, not Mojang code): a GLFW key press.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
