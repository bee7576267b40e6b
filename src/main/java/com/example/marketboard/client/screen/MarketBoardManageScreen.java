/*
 * Hub screen of the regular board: it shows the stored balance, offers a withdrawal box and opens
 * the my-listings, sell and browse screens. Each init asks the server for the config and the
 * balance. The text drawn every frame picks up whatever values have reached ClientMarketBoardData
 * by then.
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

public class MarketBoardManageScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 130;

    private EditBox withdrawAmount;

    public MarketBoardManageScreen() {
        super(Component.literal("Market Board"));
    }

    @Override
    protected void init() {
        super.init();
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        int controlsY = top + 56;
        this.withdrawAmount = new EditBox(this.font, left + 10, controlsY, 60, 18, Component.literal("Amount"));
        this.withdrawAmount.setValue("0");
        this.addRenderableWidget(this.withdrawAmount);

        // Unparsable input becomes 0 and negative values are clamped to 0; the request is sent
        // even for 0.
        this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn ->
                MarketBoardClientNetworking.withdraw(parseLongSafe(this.withdrawAmount.getValue(), 0))
        ).bounds(left + 75, controlsY, 60, 18).build());

        // This button only opens the player's own listings screen; it removes nothing itself.
        this.addRenderableWidget(Button.builder(Component.literal("Remove Listing"), btn -> {
            if (this.minecraft != null) {
                this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardMyListingsScreen()));
            }
        }).bounds(left + 10, top + H - 42, 145, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Sell"), btn -> {
            if (this.minecraft != null) {
                this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardPickItemScreen()));
            }
        }).bounds(left + 10, top + H - 18, 60, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Browse"), btn -> {
            if (this.minecraft != null) {
                this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardBrowseScreen()));
            }
        }).bounds(left + 80, top + H - 18, 80, 18).build());

        // Runs on every init, which includes window resizes, so the values refresh each time the
        // screen is rebuilt.
        MarketBoardClientNetworking.requestConfig();
        MarketBoardClientNetworking.requestBalance();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        IMarketBoardScreen.drawPanel(context, this.font, left, top, W, H, "Manage", ClientMarketBoardData.getLastStatus(), ClientMarketBoardData.getLastOk());

        // Stored balance with the currency icon
        ItemStack currency = ClientMarketBoardData.getCurrencyStack();
        context.item(currency, left + 10, top + 34);
        // Example: balance 42 with diamond as the currency gives "Stored: 42 Diamond".
        String stored = "Stored: " + ClientMarketBoardData.getBalance() + " " + currency.getHoverName().getString();
        context.text(this.font, Component.literal(stored), left + 30, top + 38, 0xFFFFDDBB, false);

        // A ConcurrentModificationException thrown while drawing the widgets ends that frame's
        // widget drawing and is discarded.
        try {
            super.extractRenderState(context, mouseX, mouseY, delta);
        } catch (java.util.ConcurrentModificationException ignored) {
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false, so the game keeps running in single player while this screen is open.
        return false;
    }

    /**
     * Trims, parses and clamps the result to at least 0; any exception gives def. Example: "-5"
     * gives 0, " 7" gives 7, and "abc" gives def.
     */
    private static long parseLongSafe(String s, long def) {
        try {
            return Math.max(0, Long.parseLong(s.trim()));
        } catch (Exception ignored) {
            return def;
        }
    }
}
