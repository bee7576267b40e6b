/*
 * Shows the player's own listings in a centred 240×180 panel, with buttons to withdraw a listing,
 * change its price or go back to MarketBoardManageScreen. There is no local copy: every method
 * re-reads ClientMarketBoardData.getMyListings, so scroll and selected are indices into that list
 * as it stands at each call. init requests the player's listings, and rows appear as the client
 * data fills in. Withdraw or Price with nothing selected only sets a failure status.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class MarketBoardMyListingsScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 240;
    private static final int H = 180;
    private static final int VISIBLE_ROWS = 7;

    /**
     * Neither value is adjusted when the shared list changes, so a selection can end up pointing
     * at a different row after an update.
     */
    private int scroll = 0;
    private int selected = -1;

    public MarketBoardMyListingsScreen() { super(Component.literal("My Listings")); }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
            UUID id = getSelectedId();
            // The listing's id is sent, not the row index, so the server action targets one
            // specific entry.
            if (id != null) MarketBoardClientNetworking.remove(id);
            else ClientMarketBoardData.setLastStatus(false, "Select a listing.");
        }).bounds(left + 10, top + H - 22, 60, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Price"), btn -> {
            ClientMarketBoardData.MyListingEntry entry = getSelectedEntry();
            if (entry == null) { ClientMarketBoardData.setLastStatus(false, "Select a listing."); return; }
            // The id is captured when the button is clicked, so the edit screen targets that
            // listing even if the list changes before the switch.
            if (this.minecraft != null) this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardEditPriceScreen(entry.id())));
        }).bounds(left + 80, top + H - 22, 50, 18).build());
        this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
            if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardManageScreen());
        }).bounds(left + 140, top + H - 22, 70, 18).build());

        // Only a request is sent; until the reply updates the client data, the list shows whatever
        // was cached before.
        MarketBoardClientNetworking.requestMyListings();
    }

    /**
     * Returns null when nothing is selected or when the list has shrunk below the selected index.
     */
    private ClientMarketBoardData.MyListingEntry getSelectedEntry() {
        java.util.List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        return (selected >= 0 && selected < list.size()) ? list.get(selected) : null;
    }

    private UUID getSelectedId() {
        java.util.List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        return (selected >= 0 && selected < list.size()) ? list.get(selected).id() : null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The scroll bound is recomputed from the current list size on every wheel event. A
        // negative amount moves one row down.
        int max = Math.max(0, ClientMarketBoardData.getMyListings().size() - VISIBLE_ROWS);
        if (verticalAmount < 0) scroll = Math.min(max, scroll + 1);
        if (verticalAmount > 0) scroll = Math.max(0, scroll - 1);
        return true;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        int button = event.button();
        double mouseX = event.x();
        double mouseY = event.y();
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(event, doubleClick);

        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        int listX = left + 10;
        // The list here starts at top + 28, and extractRenderState must keep the same value or
        // clicks will miss the drawn rows.
        int listY = top + 28;
        int rowH = 16;

        java.util.List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i; if (idx >= list.size()) break;
            int y0 = listY + i * rowH;
            // Row bounds are inclusive, so a boundary pixel selects the upper row. Clicks outside
            // the rows go on to the buttons through super.
            if (mouseX >= listX && mouseX <= listX + (W - 20) && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx; return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {

        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        context.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(context, left, top, W, H, 0xFF3A3A3A);
        context.text(this.font, Component.literal("Remove Listing"), left + 10, top + 8, 0xFFFFFFFF, false);

        // A ConcurrentModificationException from the widget pass is swallowed so the rows and
        // status are still drawn.
        try { super.extractRenderState(context, mouseX, mouseY, delta); } catch (java.util.ConcurrentModificationException ignored) {}

        int listX = left + 10;
        int listY = top + 28;
        int listW = W - 20;
        int rowH = 16;

        drawBorder(context, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        ItemStack hovered = ItemStack.EMPTY;
        java.util.List<ClientMarketBoardData.MyListingEntry> list = ClientMarketBoardData.getMyListings();

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i; if (idx >= list.size()) break;
            int y0 = listY + i * rowH;

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                // Only recorded here; the tooltip is drawn last so it sits above the rows.
                hovered = list.get(idx).stack();
            }
            if (idx == selected) context.fill(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);

            var e = list.get(idx);

            int iconX = listX + 3, iconY = y0;
            context.item(e.stack(), iconX, iconY);

            // The price carries a diamond suffix and is right-aligned 3 pixels in from the list's
            // right edge; no currency icon is drawn on this screen.
            String priceStr = e.price() + "♦";
            int priceW = this.font.width(priceStr);
            int priceX = listX + listW - 3 - priceW;
            context.text(this.font, Component.literal(priceStr), priceX, y0 + 4, 0xFFFFE0A8, false);

            // Uses the plain hover name, without the enchanted-book or durability handling of the
            // browse screen.
            String namePart = e.stack().getHoverName().getString() + " x" + e.stack().getCount();
            int textX = listX + 22;
            // The name is cut to the space left of the price with a 6-pixel gap, and never to less
            // than 10 pixels.
            int maxPx = Math.max(10, priceX - 6 - textX);
            String draw = this.font.width(namePart) <= maxPx ? namePart : this.font.plainSubstrByWidth(namePart, maxPx);
            context.text(this.font, Component.literal(draw), textX, y0 + 4, 0xFFE0E0E0, false);
        }

        String status = ClientMarketBoardData.getLastStatus();
        if (status != null && !status.isBlank()) {
            int col = ClientMarketBoardData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
            int maxPx = listW;
            String s = this.font.width(status) <= maxPx ? status : this.font.plainSubstrByWidth(status, maxPx);
            // The status sits between the title at top + 8 and the list at top + 28, truncated to
            // the list's width.
            context.text(this.font, Component.literal(s), left + 10, top + 18, col, false);
        }

        if (!hovered.isEmpty()) {
            TooltipRenderUtil.renderItemTooltip(this, context, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws a 1-pixel outline inside the given rectangle, using four thin fills.
     */
    private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
        context.fill(x, y, x + w, y + 1, color);
        context.fill(x, y + h - 1, x + w, y + h, color);
        context.fill(x, y, x + 1, y + h, color);
        context.fill(x + w - 1, y, x + w, y + h, color);
    }
}
