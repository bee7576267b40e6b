// Stand-in for Minecraft's BlockEntityRendererProvider (host stub, not Mojang code): makes a renderer from the client's context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    record Context(BlockModelResolver blockModelResolver) {}
}
