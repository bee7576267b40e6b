// Stand-in for Minecraft's BlockModelResolver (host stub, not Mojang code): picks a block state's model (here: its name).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    public void update(BlockModelRenderState target, BlockState state, BlockDisplayContext context) {
        target.model = state.isAir() ? null : state.toString();
    }
}
