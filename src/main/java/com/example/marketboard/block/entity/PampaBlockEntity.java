package com.example.marketboard.block.entity;

import com.example.marketboard.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The animated part of a board; its renderer tilts the part's model. */
public class PampaBlockEntity extends BlockEntity {
    /**
     * Holds no data; it gives the PAMPA renderer a block entity to draw.
     */
    public PampaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PAMPA.get(), pos, state);
    }
}
