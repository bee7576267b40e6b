package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Layout of the plus board: the same wall as {@link MarketBoardStructure}, with the plus blocks. */
public final class MarketBoardPlusStructure {
    /**
     * Holds no state; only the layout and static helpers.
     */
    private MarketBoardPlusStructure() {}

    /**
     * One block of the layout: its offset from the terminal and the block expected there.
     */
    public record Entry(int offX, int offY, Block block) {}

    // Built on first use, which is after registration (placing or breaking a board).
    public static final List<Entry> LAYOUT = List.of(
            new Entry(0, 0, ModBlocks.HV_TERMINAL_PLUS.get()), new Entry(0, 1, ModBlocks.MARKET_BOARD_PLUS_A.get()),
            new Entry(1, 0, ModBlocks.MARKET_BOARD_PLUS_1.get()), new Entry(2, 0, ModBlocks.MARKET_BOARD_PLUS_2.get()),
            new Entry(3, 0, ModBlocks.MARKET_BOARD_PLUS_3.get()), new Entry(4, 0, ModBlocks.MARKET_BOARD_PLUS_4.get()),
            new Entry(1, 1, ModBlocks.MARKET_BOARD_PLUS_5.get()), new Entry(2, 1, ModBlocks.MARKET_BOARD_PLUS_6.get()),
            new Entry(3, 1, ModBlocks.MARKET_BOARD_PLUS_7.get()), new Entry(4, 1, ModBlocks.MARKET_BOARD_PLUS_8.get()),
            new Entry(1, 2, ModBlocks.MARKET_BOARD_PLUS_9.get()), new Entry(2, 2, ModBlocks.MARKET_BOARD_PLUS_10.get()),
            new Entry(3, 2, ModBlocks.MARKET_BOARD_PLUS_11.get()), new Entry(4, 2, ModBlocks.MARKET_BOARD_PLUS_12.get()));

    /**
     * Uses the regular board's orientation so offsets stored on Plus blocks mean the same thing.
     */
    public static BlockPos toWorldPos(BlockPos base, Direction facing, int offX, int offY) {
        return MarketBoardStructure.toWorldPos(base, facing, offX, offY);
    }

    /** Removes every block of the plus board at controller that is still there. */
    public static void breakWhole(Level level, BlockPos controller, Direction facing) {
        // removePart checks each spot, so a spot already emptied or holding another block is
        // skipped and the order of entries does not matter.
        for (Entry e : LAYOUT) MarketBoardStructure.removePart(level, toWorldPos(controller, facing, e.offX(), e.offY()), e.block(), facing, e.offX(), e.offY());
    }
}
