// Stand-in for Minecraft's BlockEntityRenderState (host stub, not Mojang code): what a renderer extracted from a block entity.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    public BlockPos blockPos;
    public BlockState blockState;
    public BlockEntityType<?> blockEntityType;
    public int lightCoords;
}
