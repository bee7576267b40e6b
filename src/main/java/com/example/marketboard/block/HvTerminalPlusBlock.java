/*
 * Controller of the plus variant, placed at offset (0,0) of MarketBoardPlusStructure.LAYOUT.
 * getStateForPlacement takes the facing opposite the player's view and rejects the placement
 * unless every layout cell, rotated by that facing, is within world height and replaceable.
 * setPlacedBy then writes each remaining cell on the server with its entry's block, the shared
 * facing and its own offsets. The offset properties are HvTerminalBlock's, so both variants share
 * one grid size.
 */
package com.example.marketboard.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class HvTerminalPlusBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<HvTerminalPlusBlock> CODEC = simpleCodec(HvTerminalPlusBlock::new);
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;
    public HvTerminalPlusBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, net.minecraft.core.Direction.NORTH)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0));
    }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OFF_X, OFF_Y);
    }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos base = ctx.getClickedPos();
        Level level = ctx.getLevel();
        net.minecraft.core.Direction facing = ctx.getHorizontalDirection().getOpposite();
        int minY = level.getMinY();
        // One past the highest buildable Y, hence the >= check below.
        int maxY = level.getMinY() + level.getHeight();
        for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
            BlockPos p = MarketBoardPlusStructure.toWorldPos(base, facing, e.offX(), e.offY());
            // Returning null cancels the placement, so no block is set and the item is not used
            // up.
            if (p.getY() < minY || p.getY() >= maxY) return null;
            // Checked against the placement context, so blocks such as air or grass count as free.
            if (!level.getBlockState(p).canBeReplaced(ctx)) return null;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(OFF_X, 0).setValue(OFF_Y, 0);
    }
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Parts are written only on the server; the client sees them through the block updates.
        if (!level.isClientSide()) {
            var facing = state.getValue(FACING);
            for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
                if (e.offX() == 0 && e.offY() == 0) continue;
                BlockPos p = MarketBoardPlusStructure.toWorldPos(pos, facing, e.offX(), e.offY());
                BlockState s = e.block().defaultBlockState().setValue(FACING, facing).setValue(OFF_X, e.offX()).setValue(OFF_Y, e.offY());
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(p, s, Block.UPDATE_ALL);
            }
        }
        super.setPlacedBy(level, pos, state, placer, stack);
    }
}
