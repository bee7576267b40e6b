// Stand-in for Minecraft's CharacterEvent (host stub, not Mojang code): one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
