/*
 * Declares the mod's deferred block-entity register and one block entity type, pampa, which is
 * attached to the two board blocks named in its supplier.
 */
package com.example.marketboard.registry;

import com.example.marketboard.MarketBoardMod;
import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.block.entity.PampaBlockEntity;

import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    /**
     * The PAMPA supplier resolves both board blocks with get(), so those blocks must already be
     * registered when this register fires.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MarketBoardMod.MODID);

    // The animated part of both boards (regular and plus).
    public static final RegistryObject<BlockEntityType<PampaBlockEntity>> PAMPA = BLOCK_ENTITY_TYPES.register("pampa",
            () -> new BlockEntityType<>(PampaBlockEntity::new, Set.of(ModBlocks.MARKET_BOARD_A.get(), ModBlocks.MARKET_BOARD_PLUS_A.get())));
}
