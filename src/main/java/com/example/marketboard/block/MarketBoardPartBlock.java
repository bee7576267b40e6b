/*
 * Static cell of the MarketBoardStructure multiblock that renders with its default model. Its
 * outline shape is empty except on the panel cells picked by isInteractivePanelPart, which get a
 * thin centered plate aligned to the facing axis. Collision is a full cube in every state, so
 * every cell blocks movement.
 */
package com.example.marketboard.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MarketBoardPartBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<MarketBoardPartBlock> CODEC = simpleCodec(MarketBoardPartBlock::new);
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;

    public MarketBoardPartBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, net.minecraft.core.Direction.NORTH)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OFF_X, OFF_Y);
    }

    /** Row y1 at off_x 1–4 plus cells off_x 2–3 on row y2. */
    private static boolean isInteractivePanelPart(BlockState state) {
        int x = state.getValue(OFF_X);
        int y = state.getValue(OFF_Y);
        // Row 2 counts only its two middle cells: (2,2) and (3,2) pass, while (0,2), (1,2) and
        // (4,2) do not.
        if (y == 2 && (x == 2 || x == 3)) {
            return true;
        }
        // Row 1 counts every cell except off_x 0, so (1,1) through (4,1) pass; row 0 never does.
        return y == 1 && x >= 1 && x <= 4;
    }

    /** Thin plate through the block center, for NORTH/SOUTH facing. */
    private static VoxelShape interactiveTargetPlateNS() {
        // In pixel coordinates this spans the full width and height with z from 7 to 9, a 2-pixel
        // slab around the middle.
        return Block.box(0, 0, 7, 16, 16, 9);
    }

    /** Same plate for EAST/WEST facing. */
    private static VoxelShape interactiveTargetPlateEW() {
        return Block.box(7, 0, 0, 9, 16, 16);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        if (!isInteractivePanelPart(state)) {
            return Shapes.empty();
        }
        net.minecraft.core.Direction facing = state.getValue(FACING);
        // EAST and WEST lie on the X axis, so for them the plate is thin along X instead of Z.
        return facing.getAxis() == net.minecraft.core.Direction.Axis.X
                ? interactiveTargetPlateEW()
                : interactiveTargetPlateNS();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Independent of the outline, so cells with no outline still cannot be walked through.
        return Shapes.block();
    }
}
