// Stand-in for Minecraft's InteractionResult (host stub, not Mojang code): outcome of using an item or block.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, FAIL, PASS;
    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
