/*
 * Invisible filler cell of the MarketBoardStructure multiblock that carries a PampaBlockEntity. It
 * has no outline or interaction shape but a full collision box, so players cannot target it yet
 * cannot walk through it. Its facing and grid offsets are written over the default state when the
 * controller places the structure. Breaking it on the server walks back to the controller and
 * tears down the whole structure through MarketBoardStructure.breakWhole.
 */
package com.example.marketboard.block;

import com.example.marketboard.block.entity.PampaBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class AnimatedPampaPartBlock extends BaseEntityBlock {
    public static final MapCodec<AnimatedPampaPartBlock> CODEC = simpleCodec(AnimatedPampaPartBlock::new);
    /**
     * Same property objects as HvTerminalBlock, so offsets are limited to 0–4 across and 0–2 up,
     * and states written by the controller's setPlacedBy fit this block.
     */
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;
    public static final EnumProperty<net.minecraft.core.Direction> FACING = HorizontalDirectionalBlock.FACING;

    public AnimatedPampaPartBlock(BlockBehaviour.Properties props) {
        super(props);
        // Placeholder state; the real facing and offsets are written over it when the structure is
        // placed.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, net.minecraft.core.Direction.NORTH)
                .setValue(OFF_X, 0)
                .setValue(OFF_Y, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OFF_X, OFF_Y);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    @Override
    public VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PampaBlockEntity(pos, state);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the server resolves and breaks the structure, so the teardown happens once.
        if (!level.isClientSide()) {
            var facing = state.getValue(FACING);
            int ox = state.getValue(OFF_X);
            int oy = state.getValue(OFF_Y);
            // Negating the stored offsets leads from this cell back to the controller at offset
            // (0,0); for a cell with off_x 3 and off_y 1, toWorldPos is called with -3 and -1.
            BlockPos controller = MarketBoardStructure.toWorldPos(pos, facing, -ox, -oy);
            MarketBoardStructure.breakWhole(level, controller, facing);
        }
        return state;
    }

    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A bare-hand use is reported as handled and has no other effect here.
        return net.minecraft.world.InteractionResult.SUCCESS;
    }
}
