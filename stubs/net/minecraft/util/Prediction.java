// Stand-in for Minecraft's Prediction (host stub, not Mojang code): who predicts a player's item drop.
package net.minecraft.util;

public enum Prediction { SERVER_ONLY }
