/*
 * Entry point that the loader builds with its loading context. The constructor first attaches the
 * block, item, sound and block-entity deferred registers to the mod bus group. It then initialises
 * networking and adds static listeners for the creative tab, command registration, the backup
 * lifecycle (server about to start, then each post server tick), player login, block breaking and
 * right-clicks on blocks. Client setup runs only on the client distribution.
 */
package com.example.marketboard;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.MarketBoardClient;
import com.example.marketboard.hv.MarketBoardBackupManager;
import com.example.marketboard.net.Networking;
import com.example.marketboard.registry.ModBlockEntities;
import com.example.marketboard.sound.ModSounds;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MarketBoardMod.MODID)
public class MarketBoardMod {

    public static final String MODID = "marketboard";
    public static final Logger LOGGER = LoggerFactory.getLogger("MarketBoard");

    public MarketBoardMod(FMLJavaModLoadingContext ctx) {
        // Only the deferred registers go through this group; every listener below is added to its
        // event's own static BUS instead.
        BusGroup modBus = ctx.getModBusGroup();

        // registries
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);

        // Put items in the creative tab
        BuildCreativeModeTabContentsEvent.BUS.addListener(CommonEvents::onBuildCreativeTab);

        Networking.init();

        // Register commands
        RegisterCommandsEvent.BUS.addListener(CommonEvents::onRegisterCommands);

        // Backup system
        ServerAboutToStartEvent.BUS.addListener(MarketBoardBackupManager::onServerAboutToStart);
        TickEvent.ServerTickEvent.Post.BUS.addListener(MarketBoardBackupManager::onServerTick);

        // Player join, block break and right-click handlers
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(CommonEvents::onPlayerLoggedIn);
        BlockEvent.BreakEvent.BUS.addListener(CommonEvents::onBlockBreak);
        BlockEvent.BreakEvent.BUS.addListener(CommonEvents::onBlockBrokenCleanup);
        PlayerInteractEvent.RightClickBlock.BUS.addListener(CommonEvents::onRightClickBlock);

        // Client-only initialization
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MarketBoardClient.init();
        }
    }
}
