/*
 * Client-only setup: it registers the renderer for the animated part's block entity and switches
 * to a board's Manage screen on request.
 */
package com.example.marketboard.client;

import com.example.marketboard.client.render.PampaBlockEntityRenderer;
import com.example.marketboard.client.screen.MarketBoardManageScreen;
import com.example.marketboard.client.screen.MarketBoardPlusManageScreen;
import com.example.marketboard.registry.ModBlockEntities;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class MarketBoardClient {
    private MarketBoardClient() {}

    public static void init() {
        EntityRenderersEvent.RegisterRenderers.BUS.addListener(e ->
                e.registerBlockEntityRenderer(ModBlockEntities.PAMPA.get(), PampaBlockEntityRenderer::new));
    }

    /** Opens the Manage screen of a board (Plus or regular). */
    public static void openManage(boolean plus) {
        Minecraft mc = Minecraft.getInstance();
        // mc.execute hands the screen change to the client's main thread, so callers need not be
        // on it; plus selects the Plus screen.
        mc.execute(() -> mc.gui.setScreen(plus ? new MarketBoardPlusManageScreen() : new MarketBoardManageScreen()));
    }
}
