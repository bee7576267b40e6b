// Stand-in for Forge's EntityRenderersEvent (host stub, not Forge code): mods register block entity renderers into the client.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class EntityRenderersEvent {
    public static class RegisterRenderers {
        public static final EventBus<RegisterRenderers> BUS = new EventBus<>();

        public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
            // This builds the renderer at once with a bare context, while Forge records the
            // provider for Minecraft to build later.
            Minecraft.getInstance().renderers.put(type, provider.create(new BlockEntityRendererProvider.Context(new BlockModelResolver())));
        }
    }
}
