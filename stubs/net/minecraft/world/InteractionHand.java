// Stand-in for Minecraft's InteractionHand (host stub, not Mojang code): which hand acts.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
