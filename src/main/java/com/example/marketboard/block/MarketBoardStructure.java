package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Layout of the regular board: a wall 5 wide and 3 high.
 * Terminal at (0,0), animated part above it at (0,1), (0,2) left empty,
 * parts 1-12 at x 1-4, y 0-2 (part n at x = 1 + (n-1) % 4, y = (n-1) / 4).
 */
public final class MarketBoardStructure {
    private MarketBoardStructure() {}

    /**
     * One block of the layout: its offset from the terminal and the block expected there.
     */
    public record Entry(int offX, int offY, Block block) {}

    // Built on first use, which is after registration (placing or breaking a board).
    public static final List<Entry> LAYOUT = List.of(
            new Entry(0, 0, ModBlocks.HV_TERMINAL.get()), new Entry(0, 1, ModBlocks.MARKET_BOARD_A.get()),
            new Entry(1, 0, ModBlocks.MARKET_BOARD_1.get()), new Entry(2, 0, ModBlocks.MARKET_BOARD_2.get()),
            new Entry(3, 0, ModBlocks.MARKET_BOARD_3.get()), new Entry(4, 0, ModBlocks.MARKET_BOARD_4.get()),
            new Entry(1, 1, ModBlocks.MARKET_BOARD_5.get()), new Entry(2, 1, ModBlocks.MARKET_BOARD_6.get()),
            new Entry(3, 1, ModBlocks.MARKET_BOARD_7.get()), new Entry(4, 1, ModBlocks.MARKET_BOARD_8.get()),
            new Entry(1, 2, ModBlocks.MARKET_BOARD_9.get()), new Entry(2, 2, ModBlocks.MARKET_BOARD_10.get()),
            new Entry(3, 2, ModBlocks.MARKET_BOARD_11.get()), new Entry(4, 2, ModBlocks.MARKET_BOARD_12.get()));

    /** offX runs along the wall (to the right of a player facing the board), offY up; negative offsets invert it. */
    public static BlockPos toWorldPos(BlockPos base, Direction facing, int offX, int offY) {
        // facing NORTH turns counter-clockwise to WEST, so base (10,64,10) with offX 2, offY 1
        // gives (8,65,10).
        return base.relative(facing.getCounterClockWise(), offX).offset(0, offY, 0);
    }

    /** Removes every block of the board at controller that is still there. */
    public static void breakWhole(Level level, BlockPos controller, Direction facing) {
        // Each part is checked on its own, so a board with parts already gone is still cleared.
        for (Entry e : LAYOUT) removePart(level, toWorldPos(controller, facing, e.offX(), e.offY()), e.block(), facing, e.offX(), e.offY());
    }

    /** Removes the block at p only if it is that part of a board with that facing. */
    static void removePart(Level level, BlockPos p, Block block, Direction facing, int offX, int offY) {
        BlockState s = level.getBlockState(p);
        // The block is checked first because getValue throws for a state that lacks the property.
        if (s.is(block) && s.getValue(HvTerminalBlock.FACING) == facing
                && s.getValue(HvTerminalBlock.OFF_X) == offX && s.getValue(HvTerminalBlock.OFF_Y) == offY) {
            // UPDATE_ALL tells neighbours and clients; setting air drops nothing.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
