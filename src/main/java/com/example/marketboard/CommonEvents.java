/*
 * Static Forge event handlers that connect the regular and Plus boards to the game: creative tab
 * entries, commands, login delivery, block breaking and right-click use. The board handlers first
 * sort a block by whether it is in ModBlocks' regular or Plus block set, and they ignore any other
 * block. One player break is handled twice on the same BreakEvent: one handler gives back the
 * board item, and the other clears the rest of the board with setBlock rather than through a
 * player break.
 */
package com.example.marketboard;

import com.example.marketboard.block.HvTerminalBlock;
import com.example.marketboard.block.MarketBoardPlusStructure;
import com.example.marketboard.block.MarketBoardStructure;
import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.command.MarketBoardCommands;
import com.example.marketboard.command.MarketBoardPlusCommands;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import com.example.marketboard.net.Networking;
import com.example.marketboard.sound.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public final class CommonEvents {
    private CommonEvents() {}

    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Both board items are added only to the functional blocks tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModBlocks.HV_TERMINAL_ITEM.get());
            event.accept(ModBlocks.HV_TERMINAL_PLUS_ITEM.get());
        }
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        MarketBoardCommands.register(event.getDispatcher());
        MarketBoardPlusCommands.register(event.getDispatcher());
    }

    /** Queued messages and items, then both boards' settings. */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Any entity that is not a ServerPlayer is skipped.
        if (event.getEntity() instanceof ServerPlayer p) {
            MarketBoardUtil.deliverPendingOnLogin(p);
            Networking.sendConfig(p);
            Networking.sendPlusConfig(p);
        }
    }

    /** A survival player breaking any block of a board gets the board item back once. */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Creative players, and anything that is not a ServerPlayer, get no item back.
        if (!(event.getPlayer() instanceof ServerPlayer p) || p.isCreative()) return;
        BlockState state = event.getState();
        // The regular set is checked first, so a block in both sets would give back the regular
        // terminal item.
        if (ModBlocks.allMarketBoardBlocks().contains(state.getBlock())) {
            MarketBoardUtil.giveOrDrop(p, new ItemStack(ModBlocks.HV_TERMINAL_ITEM.get()));
        } else if (ModBlocks.allMarketBoardPlusBlocks().contains(state.getBlock())) {
            MarketBoardUtil.giveOrDrop(p, new ItemStack(ModBlocks.HV_TERMINAL_PLUS_ITEM.get()));
        }
    }

    /** Breaking any block of a board removes the whole board (and nothing around it). */
    public static void onBlockBrokenCleanup(BlockEvent.BreakEvent event) {
        // Only the server level removes blocks; a client level returns here.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        BlockState state = event.getState();
        boolean regular = ModBlocks.allMarketBoardBlocks().contains(state.getBlock());
        if (!regular && !ModBlocks.allMarketBoardPlusBlocks().contains(state.getBlock())) return;

        // Every block in either board set must carry FACING, OFF_X and OFF_Y, since getValue
        // throws for a property the state lacks.
        Direction facing = state.getValue(HvTerminalBlock.FACING);
        int ox = state.getValue(HvTerminalBlock.OFF_X);
        int oy = state.getValue(HvTerminalBlock.OFF_Y);
        // The broken block's offsets lead back to the terminal at (0,0). Example: part 7 sits at
        // offset (3,1), so passing (-3,-1) steps 3 blocks opposite facing's counter-clockwise side
        // and 1 block down. Plus boards use the same mapping, because their toWorldPos delegates
        // here.
        BlockPos controller = MarketBoardStructure.toWorldPos(event.getPos(), facing, -ox, -oy);
        // A layout position is cleared only if its block, facing and offsets all match, so an
        // adjacent board of the same kind survives.
        if (regular) MarketBoardStructure.breakWhole(level, controller, facing);
        else MarketBoardPlusStructure.breakWhole(level, controller, facing);
    }

    /** Right-click on a board opens that board's Manage screen and plays its sound when enabled. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // Plus is tested first; a block in neither set leaves the click to normal handling.
        boolean plus = ModBlocks.allMarketBoardPlusBlocks().contains(state.getBlock());
        if (!plus && !ModBlocks.allMarketBoardBlocks().contains(state.getBlock())) return;

        // The screen opens and the sound plays from the server only; the client side still reaches
        // the cancellation below.
        if (!level.isClientSide() && event.getEntity() instanceof ServerPlayer p) {
            Networking.openManage(p, plus);
            // Each board reads its own sound switch from its own saved state.
            boolean sound = plus
                    ? MarketBoardPlusState.getAnyOverworld(p.level().getServer()).isBlockSoundEnabled()
                    : MarketBoardState.getAnyOverworld(p.level().getServer()).isBlockSoundEnabled();
            // A null player lets everyone nearby hear the sound, the clicking player included.
            if (sound) level.playSound(null, pos, ModSounds.MARKET_BOARD_USE.get(), SoundSource.BLOCKS, 1f, 1f);
        }
        // Cancelling with SUCCESS on both client and server stops the normal block use and any
        // held-item action against the board.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
