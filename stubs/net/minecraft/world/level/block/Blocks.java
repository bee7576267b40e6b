// Stand-in for Minecraft's Blocks (host stub, not Mojang code): the few vanilla blocks the host knows, registered on load.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = reg("air", BlockBehaviour.Properties.of().replaceable());
    public static final Block STONE = reg("stone", BlockBehaviour.Properties.of());
    public static final Block DIRT = reg("dirt", BlockBehaviour.Properties.of());

    static {
        Object[] vanilla = {Items.AIR}; // vanilla items load once every block they place exists
    }

    private static Block reg(String name, BlockBehaviour.Properties p) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
        return BuiltInRegistries.BLOCK.register(id, new Block(p.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
