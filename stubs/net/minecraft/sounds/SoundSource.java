// Stand-in for Minecraft's SoundSource (host stub, not Mojang code): the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS }
