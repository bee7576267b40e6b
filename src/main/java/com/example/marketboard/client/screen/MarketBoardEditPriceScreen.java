/*
 * Lets the player change the price of one of their regular board listings. The listing is found by
 * id in the cached my-listings list, both to prefill the box and to draw the item each frame. Save
 * parses a whole number, sends it and returns to the my-listings screen at once; a parse failure
 * only sets the status line and keeps this screen open.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardEditPriceScreen extends Screen implements IMarketBoardScreen {
    private static final int W = 240;
    private static final int H = 110;

    /**
     * Id of the listing being edited, matched against ClientMarketBoardData's my-listings.
     */
    private final UUID listingId;
    private EditBox price;

    public MarketBoardEditPriceScreen(UUID listingId) {
        super(Component.literal("Edit Price"));
        this.listingId = listingId;
    }

    @Override
    protected void init() {
        // Centers a W by H panel; extractRenderState repeats this arithmetic so the widgets line
        // up with the panel.
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        this.price = new EditBox(this.font, left + 10, top + 60, 80, 18, Component.literal("Price"));
        ClientMarketBoardData.MyListingEntry entry = getEntry();
        // When the listing is not in the cache, the box starts empty.
        if (entry != null) this.price.setValue(String.valueOf(entry.price()));
        this.addRenderableWidget(this.price);

        this.addRenderableWidget(Button.builder(Component.literal("Save"), btn -> {
            // Any int passes this check, including 0 and negative values.
            Integer p = parseIntOrNull(this.price.getValue());
            if (p == null) {
                ClientMarketBoardData.setLastStatus(false, "Price must be a whole number.");
                return;
            }
            MarketBoardClientNetworking.setPrice(this.listingId, p);
            // Returns without waiting for a reply from the server.
            if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardMyListingsScreen());
        }).bounds(left + 10, top + H - 22, 70, 18).build());

        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardMyListingsScreen());
        }).bounds(left + 90, top + H - 22, 70, 18).build());

        this.setInitialFocus(this.price);
    }

    /**
     * Scans the list in order by id; returns null once the cache no longer holds the listing.
     */
    private ClientMarketBoardData.MyListingEntry getEntry() {
        for (ClientMarketBoardData.MyListingEntry e : ClientMarketBoardData.getMyListings()) {
            if (e.id().equals(this.listingId)) return e;
        }
        return null;
    }

    /**
     * Left empty, so nothing is drawn behind the panel except what drawPanel fills.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;

        IMarketBoardScreen.drawPanel(context, this.font, left, top, W, H, "Edit Price", ClientMarketBoardData.getLastStatus(), ClientMarketBoardData.getLastOk());

        // The listed item
        ClientMarketBoardData.MyListingEntry entry = getEntry();
        // The item row is skipped when the listing is gone, but the currency row is still drawn.
        if (entry != null) {
            context.item(entry.stack(), left + 10, top + 34);
            context.text(this.font, Component.literal(entry.stack().getHoverName().getString() + " x" + entry.stack().getCount()), left + 30, top + 38, 0xFFE0E0E0, false);
        }

        // New price in the currency
        ItemStack currency = ClientMarketBoardData.getCurrencyStack();
        context.item(currency, left + 96, top + 61);
        context.text(this.font, Component.literal(currency.getHoverName().getString()), left + 116, top + 65, 0xFFFFE0A8, false);

        // Widgets are drawn after the panel so they sit on top of it.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Trims, then parses; returns null for non-numbers or values outside int range. Example: " 12
     * " gives 12, and "1.5" gives null.
     */
    private static Integer parseIntOrNull(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
