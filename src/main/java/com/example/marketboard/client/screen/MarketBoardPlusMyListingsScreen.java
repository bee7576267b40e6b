/*
 * Shows the player's own listings, seven rows at a time, with wheel scrolling and click-to-select.
 * Withdraw sends a remove request for the selected listing, Price opens the price editor for it
 * and Back returns to the manage screen. scroll and selected are positions in the list that
 * ClientMarketBoardPlusData returns fresh on each call. If that list changes, the same position
 * can name a different listing. init asks for the listing list and config.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class MarketBoardPlusMyListingsScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 320;
	private static final int H = 190;

	/**
	 * Seven rows at 16 px give a 112 px tall list box.
	 */
	private static final int VISIBLE_ROWS = 7;

	/**
	 * Position of the first visible listing in the list.
	 */
	private int scroll = 0;
	/**
	 * -1 means nothing is selected; positions past the current list end are treated the same way.
	 */
	private int selected = -1;

	public MarketBoardPlusMyListingsScreen() {
		super(Component.literal("My Listings (+)"));
	}

	@Override
	protected void init() {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
			// The bounds check inside getSelectedId turns a stale selection into null, which shows
			// the "Select a listing." status instead of sending a request.
			UUID id = getSelectedId();
			if (id != null) MarketBoardPlusClientNetworking.remove(id);
			else ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
		}).bounds(left + 10, top + H - 22, 60, 18).build());

		this.addRenderableWidget(Button.builder(Component.literal("Price"), btn -> {
			ClientMarketBoardPlusData.MyListingEntry entry = getSelectedEntry();
			if (entry == null) {
				ClientMarketBoardPlusData.setLastStatus(false, "Select a listing.");
				return;
			}
			if (this.minecraft != null) {
				// Passes the listing id captured now, so later changes to the list do not change
				// which listing the editor targets.
				this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardPlusEditPriceScreen(entry.id())));
			}
		}).bounds(left + 80, top + H - 22, 50, 18).build());

		this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
			// Unlike Price, this switches screens inline rather than through execute.
			if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPlusManageScreen());
		}).bounds(left + 140, top + H - 22, 70, 18).build());

		MarketBoardPlusClientNetworking.requestMyListings();
		MarketBoardPlusClientNetworking.requestConfig();
	}

	private ClientMarketBoardPlusData.MyListingEntry getSelectedEntry() {
		List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
		if (this.selected >= 0 && this.selected < list.size()) return list.get(this.selected);
		return null;
	}

	private UUID getSelectedId() {
		List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
		if (this.selected >= 0 && this.selected < list.size()) return list.get(this.selected).id();
		return null;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The furthest scroll keeps the last row at the bottom, e.g. 10 listings give max 3; with
		// 7 or fewer it stays 0.
		int max = Math.max(0, ClientMarketBoardPlusData.getMyListings().size() - VISIBLE_ROWS);
		// Wheel down (negative) moves one row forward and wheel up one row back, whatever the
		// wheel amount.
		if (verticalAmount < 0) this.scroll = Math.min(max, this.scroll + 1);
		if (verticalAmount > 0) this.scroll = Math.max(0, this.scroll - 1);
		// Scroll events are consumed even when the list cannot move.
		return true;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();

		// Non-left clicks skip row selection and go straight to the widgets.
		if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(event, doubleClick);

		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;
		int listX = left + 10;
		int listY = top + 28;
		int rowH = 16;

		List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int idx = this.scroll + i;
			if (idx >= list.size()) break;
			int y0 = listY + i * rowH;
			// Both edges are inclusive, so a point on the line between two rows matches the upper
			// row first because rows are checked top to bottom.
			if (mouseX >= listX && mouseX <= listX + (W - 20) && mouseY >= y0 && mouseY <= y0 + rowH) {
				this.selected = idx;
				return true;
			}
		}

		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		context.fill(left, top, left + W, top + H, 0xB0101010);
		drawBorder(context, left, top, W, H, 0xFF3A3A3A);
		context.text(this.font, Component.literal("Remove Listing (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

		// Child widgets are drawn before the listing rows.
		try {
			// A ConcurrentModificationException from the widget pass is dropped so the rows and
			// status below still draw this frame.
			super.extractRenderState(context, mouseX, mouseY, delta);
		} catch (ConcurrentModificationException ignored) {
		}

		int listX = left + 10;
		int listY = top + 28;
		int listW = W - 20;
		int rowH = 16;

		drawBorder(context, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

		ItemStack hovered = ItemStack.EMPTY;
		List<ClientMarketBoardPlusData.MyListingEntry> list = ClientMarketBoardPlusData.getMyListings();
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int idx = this.scroll + i;
			if (idx >= list.size()) break;
			int y0 = listY + i * rowH;
			// Uses the same inclusive bounds as mouseClicked, but here the lower row wins on a
			// shared edge because later matches overwrite hovered.
			if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
				hovered = list.get(idx).stack();
			}

			if (idx == this.selected) {
				// The fill is inset 1 px on every side so the row keeps a visible gap around it.
				context.fill(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);
			}

			ClientMarketBoardPlusData.MyListingEntry e = list.get(idx);

				int iconX = listX + 3;
				int iconY = y0;
				context.item(e.stack(), iconX, iconY);

				// Prices are drawn first, right to left, so their left end can cap how wide the
				// name may be.
				int priceRight = drawPrice(context, e.price(), listX + listW - 4, y0);

				String namePart = e.stack().getHoverName().getString() + " x" + e.stack().getCount();
				int textX = listX + 22;
				// The name gets the space left between its start and the prices minus 6 px, never
				// under 10 px, so very wide prices can overlap a short name.
				int maxPx = Math.max(10, priceRight - 6 - textX);
				String draw = this.font.width(namePart) <= maxPx ? namePart : this.font.plainSubstrByWidth(namePart, maxPx);
				context.text(this.font, Component.literal(draw), textX, y0 + 4, 0xFFE0E0E0, false);
		}

		String status = ClientMarketBoardPlusData.getLastStatus();
		if (status != null && !status.isBlank()) {
			int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
			int maxPx = W - 20;
			String s = this.font.width(status) <= maxPx ? status : this.font.plainSubstrByWidth(status, maxPx);
			// Drawn at top+18, between the title at top+8 and the list box at top+28.
			context.text(this.font, Component.literal(s), left + 10, top + 18, col, false);
		}

		if (!hovered.isEmpty()) {
			TooltipRenderUtil.renderItemTooltip(this, context, hovered, mouseX, mouseY);
		}
	}

	/**
	 * Lays price parts out from rightX leftwards and returns the leftmost x used. Example: one
	 * part whose amount text is 12 px wide returns rightX - 16 - 2 - 12 - 8 = rightX - 38.
	 */
	private int drawPrice(GuiGraphicsExtractor ctx, List<ClientMarketBoardPlusData.PriceEntry> parts, int rightX, int y0) {
		if (parts == null || parts.isEmpty()) return rightX;
		int x = rightX;
		// Walks from the last allowed part back to the first, so the first part ends up leftmost;
		// parts beyond MAX_PRICE_PARTS are ignored.
		for (int i = Math.min(MarketBoardPlusState.MAX_PRICE_PARTS, parts.size()) - 1; i >= 0; i--) {
			ClientMarketBoardPlusData.PriceEntry p = parts.get(i);
			// Null or non-positive parts are skipped and use no space.
			if (p == null || p.amount() <= 0) continue;
			ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(p.currencyId());
			x -= 16;
			// A missing icon still takes up its 16 px, leaving a gap before the amount.
			if (!icon.isEmpty()) ctx.item(icon, x, y0);
			String amt = String.valueOf(p.amount());
			int w = this.font.width(amt);
			x -= 2 + w;
			ctx.text(this.font, Component.literal(amt), x, y0 + 4, 0xFFFFE0A8, false);
			x -= 8;
		}
		return x;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
		context.fill(x, y, x + w, y + 1, color);
		context.fill(x, y + h - 1, x + w, y + h, color);
		context.fill(x, y, x + 1, y + h, color);
		context.fill(x + w - 1, y, x + w, y + h, color);
	}
}
