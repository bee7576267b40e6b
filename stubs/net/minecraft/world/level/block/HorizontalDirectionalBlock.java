// Stand-in for Minecraft's HorizontalDirectionalBlock (host stub, not Mojang code): owner of the horizontal FACING property.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    protected HorizontalDirectionalBlock(Properties properties) { super(properties); }
    protected abstract MapCodec<? extends HorizontalDirectionalBlock> codec();
}
