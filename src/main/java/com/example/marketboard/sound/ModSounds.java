/*
 * Declares the mod's deferred sound register with one event, market_board_use, whose id in the mod
 * namespace matches its registry name.
 */
package com.example.marketboard.sound;

import com.example.marketboard.MarketBoardMod;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Registered entries become usable only after this register has fired during mod loading.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MarketBoardMod.MODID);

    // Played when a board is right-clicked (if that board's sound setting is on).
    public static final RegistryObject<SoundEvent> MARKET_BOARD_USE = SOUND_EVENTS.register("market_board_use",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MarketBoardMod.MODID, "market_board_use")));
}
