// Stand-in for Minecraft's BlockItem (host stub, not Mojang code): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) {
        super(p);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    public InteractionResult place(BlockPlaceContext ctx) {
        BlockState state = block.getStateForPlacement(ctx);
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Only a missing state, an unreplaceable target or a failed set can stop this, unlike
        // Minecraft, which also checks survival and collision and plays the place sound.
        if (state == null || !level.getBlockState(pos).canBeReplaced(ctx) || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        block.setPlacedBy(level, pos, state, ctx.getPlayer(), ctx.getItemInHand());
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
