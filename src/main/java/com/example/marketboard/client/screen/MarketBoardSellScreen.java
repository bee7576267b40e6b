/*
 * Lets the player offer the stack in one inventory slot for sale at a typed price. Each frame the
 * panel reads that slot from the local player and the currency item from the cached market data.
 * Confirm parses the price, sends the slot and price to the server, and moves to the manage
 * screen. Back returns to item picking. Building the widgets also asks the server for the market
 * config.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardSellScreen extends Screen implements IMarketBoardScreen {
    /**
     * Panel size in GUI pixels. Both init and extractRenderState center it as (screen size - panel
     * size) / 2, so a 480-wide screen puts the left edge at 120.
     */
    private static final int W = 240;
    private static final int H = 110;

    /**
     * Inventory index of the stack being sold. It is sent unchanged with the sale and read again
     * every frame, so the preview shows what the slot holds now.
     */
    private final int slot;
    private EditBox price;

    public MarketBoardSellScreen(int slot) {
        super(Component.literal("Sell"));
        this.slot = slot;
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // The price box sits 60 pixels below the panel top, level with the currency icon drawn at
        // top + 61.
        this.price = new EditBox(this.font, left + 10, top + 60, 80, 18, Component.literal("Price"));
        this.addRenderableWidget(this.price);

        this.addRenderableWidget(Button.builder(Component.literal("Confirm"), btn -> {
            // A blank box, a decimal such as "1.5", or a number beyond int range all give null.
            // That path only sets a failure status and returns, so the screen stays open for
            // another try.
            Integer p = parseIntOrNull(this.price.getValue());
            if (p == null) {
                ClientMarketBoardData.setLastStatus(false, "Price must be a whole number.");
                return;
            }
            MarketBoardClientNetworking.sell(this.slot, p);
            // The screen switches right after the request is sent and does not wait for the
            // server's answer.
            if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardManageScreen());
        }).bounds(left + 10, top + H - 22, 70, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPickItemScreen());
        }).bounds(left + 90, top + H - 22, 70, 18).build());

        // The config is requested again each time the widgets are built.
        MarketBoardClientNetworking.requestConfig();
        this.setInitialFocus(this.price);
    }

    /**
     * Left empty, so no default background is drawn behind the panel.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        // The panel also shows the last status text and its success flag, which include the
        // failure set by Confirm.
        IMarketBoardScreen.drawPanel(context, this.font, left, top, W, H, "Sell", ClientMarketBoardData.getLastStatus(), ClientMarketBoardData.getLastOk());

        // The item to sell
        ItemStack stack = this.minecraft != null && this.minecraft.player != null
                ? this.minecraft.player.getInventory().getItem(this.slot) : ItemStack.EMPTY;
        // With no client or player the stack is ItemStack.EMPTY, so the line below still has a
        // name and a count to print.
        context.item(stack, left + 10, top + 34);
        context.text(this.font, Component.literal(stack.getHoverName().getString() + " x" + stack.getCount()), left + 30, top + 38, 0xFFE0E0E0, false);

        // Price in the currency
        ItemStack currency = ClientMarketBoardData.getCurrencyStack();
        context.item(currency, left + 96, top + 61);
        context.text(this.font, Component.literal(currency.getHoverName().getString()), left + 116, top + 65, 0xFFFFE0A8, false);

        // Called last, so the box and buttons are drawn on top of the panel and its labels.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    private static Integer parseIntOrNull(String s) {
        try {
            // Only surrounding whitespace is removed: " 12 " gives 12, while "1,000" gives null.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
