/*
 * Edits the multi-currency price of one of the player's Plus listings. The three price rows come
 * from MarketBoardPlusSellScreen.PriceRows and are prefilled from the cached listing, found by id.
 * Save sends the parts read from the rows and returns to the Plus my-listings screen. When the
 * rows are invalid, read has already set the status line and this screen stays open.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData.PriceEntry;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MarketBoardPlusEditPriceScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 240;
	private static final int H = 150;

	private final UUID listingId;
	private MarketBoardPlusSellScreen.PriceRows rows;

	public MarketBoardPlusEditPriceScreen(UUID listingId) {
		super(Component.literal("Edit Price (+)"));
		this.listingId = listingId;
	}

	@Override
	protected void init() {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		this.rows = new MarketBoardPlusSellScreen.PriceRows(this.font, left + 10, top + 56);
		// Each row's currency button and amount box must be added as widgets to be drawn and
		// clickable.
		for (int i = 0; i < MarketBoardPlusSellScreen.PriceRows.ROWS; i++) {
			this.addRenderableWidget(this.rows.currency[i]);
			this.addRenderableWidget(this.rows.amount[i]);
		}
		ClientMarketBoardPlusData.MyListingEntry entry = getEntry();
		// Only the first three parts fit; rows without a part keep their default currency and an
		// empty amount.
		if (entry != null) this.rows.set(entry.price());

		this.addRenderableWidget(Button.builder(Component.literal("Save"), btn -> {
			List<PriceEntry> price = this.rows.read();
			// null means read has already written the error to the status line.
			if (price == null) return;
			MarketBoardPlusClientNetworking.setPrice(this.listingId, price);
			if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPlusMyListingsScreen());
		}).bounds(left + 10, top + H - 22, 70, 18).build());

		this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
			if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPlusMyListingsScreen());
		}).bounds(left + 90, top + H - 22, 70, 18).build());

		this.setInitialFocus(this.rows.amount[0]);
	}

	private ClientMarketBoardPlusData.MyListingEntry getEntry() {
		// Scans the list in order by id; returns null once the listing leaves the cache.
		for (ClientMarketBoardPlusData.MyListingEntry e : ClientMarketBoardPlusData.getMyListings()) {
			if (e.id().equals(this.listingId)) return e;
		}
		return null;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		IMarketBoardScreen.drawPanel(context, this.font, left, top, W, H, "Edit Price (+)", ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

		// The listed item
		ClientMarketBoardPlusData.MyListingEntry entry = getEntry();
		if (entry != null) {
			context.item(entry.stack(), left + 10, top + 34);
			context.text(this.font, Component.literal(entry.stack().getHoverName().getString() + " x" + entry.stack().getCount()), left + 30, top + 38, 0xFFE0E0E0, false);
		}

		// drawIcons also refreshes the button labels, so it runs before super draws the widgets in
		// the same frame.
		this.rows.drawIcons(context);
		super.extractRenderState(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
