/*
 * Lists the item from one inventory slot on the Plus board, for a price of up to three currency
 * parts. The nested PriceRows, shared with the Plus edit-price screen, owns the rows' widgets,
 * each row's chosen currency and the parsing of amounts into parts. Opening the screen asks for
 * the config so the allowed currencies can arrive. Rows take their default currency lazily, the
 * next time they are drawn or read after that list is known.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData.PriceEntry;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class MarketBoardPlusSellScreen extends Screen implements IMarketBoardScreen {
	private static final int W = 240;
	private static final int H = 150;

	/**
	 * Inventory slot index; the shown item is read from that slot every frame, so it follows
	 * changes to the slot.
	 */
	private final int slot;
	private PriceRows rows;

	public MarketBoardPlusSellScreen(int slot) {
		super(Component.literal("Sell (+)"));
		this.slot = slot;
	}

	@Override
	protected void init() {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		// Sent before the rows exist; a row with no currency yet shows "-" until the allowed list
		// arrives.
		MarketBoardPlusClientNetworking.requestConfig();
		this.rows = new PriceRows(this.font, left + 10, top + 56);
		for (int i = 0; i < PriceRows.ROWS; i++) {
			this.addRenderableWidget(this.rows.currency[i]);
			this.addRenderableWidget(this.rows.amount[i]);
		}

		this.addRenderableWidget(Button.builder(Component.literal("Confirm"), btn -> {
			List<PriceEntry> price = this.rows.read();
			if (price == null) return;
			MarketBoardPlusClientNetworking.sell(this.slot, price);
			// Goes back to the Plus Manage screen right after sending.
			if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPlusManageScreen());
		}).bounds(left + 10, top + H - 22, 70, 18).build());

		this.addRenderableWidget(Button.builder(Component.literal("Back"), btn -> {
			if (this.minecraft != null) this.minecraft.gui.setScreen(new MarketBoardPlusPickItemScreen());
		}).bounds(left + 90, top + H - 22, 70, 18).build());

		this.setInitialFocus(this.rows.amount[0]);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

		IMarketBoardScreen.drawPanel(context, this.font, left, top, W, H, "Sell (+)", ClientMarketBoardPlusData.getLastStatus(), ClientMarketBoardPlusData.getLastOk());

		// The item to sell
		ItemStack stack = this.minecraft != null && this.minecraft.player != null
				? this.minecraft.player.getInventory().getItem(this.slot) : ItemStack.EMPTY;
		context.item(stack, left + 10, top + 34);
		context.text(this.font, Component.literal(stack.getHoverName().getString() + " x" + stack.getCount()), left + 30, top + 38, 0xFFE0E0E0, false);

		this.rows.drawIcons(context);
		super.extractRenderState(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}


	/**
	 * The price parts, also used by {@link MarketBoardPlusEditPriceScreen}: per row a currency icon, a button
	 * cycling through the allowed currencies and an amount box; an empty or 0 amount leaves the row unused.
	 * Each row keeps the currency id it shows, so its label, its icon and what is sent agree.
	 */
	static final class PriceRows {
		/**
		 * Rows are laid out 22 pixels apart, starting at y.
		 */
		static final int ROWS = 3;

		final Button[] currency = new Button[ROWS];
		final EditBox[] amount = new EditBox[ROWS];
		/**
		 * Chosen currency for each row; null until a default is taken, set fills it, or the button
		 * is clicked.
		 */
		private final String[] currencyIds = new String[ROWS];
		private final int x;
		private final int y;

		PriceRows(Font font, int x, int y) {
			this.x = x;
			this.y = y;
			for (int i = 0; i < ROWS; i++) {
				// Copy of i for the lambda, which needs an effectively final value.
				int row = i;
				this.currency[i] = Button.builder(label(i), btn -> {
					List<String> ids = ClientMarketBoardPlusData.getAllowedCurrencies();
					// Steps to the next allowed currency and wraps around; indexOf gives -1 for an
					// unset or unlisted id, which picks the first. Example: with [a, b, c], b goes
					// to c and c goes to a. With an empty list, a click does nothing.
					if (!ids.isEmpty()) this.currencyIds[row] = ids.get((ids.indexOf(this.currencyIds[row]) + 1) % ids.size());
				}).bounds(x + 20, y + i * 22, 110, 18).build();
				this.amount[i] = new EditBox(font, x + 136, y + i * 22, 70, 18, Component.literal("Amount"));
			}
		}

		/** The row's currency; a row takes its default allowed currency once the allowed list is known. */
		private String currencyId(int row) {
			List<String> ids = ClientMarketBoardPlusData.getAllowedCurrencies();
			// Example: allowed [a, b] gives rows 0, 1 and 2 the defaults a, b and a. Once set, a
			// row's currency is not replaced when the list changes.
			if (this.currencyIds[row] == null && !ids.isEmpty()) this.currencyIds[row] = ids.get(row % ids.size());
			return this.currencyIds[row];
		}

		private Component label(int row) {
			String id = currencyId(row);
			return Component.literal(id == null ? "-" : ClientMarketBoardPlusData.getCurrencyDisplayName(id));
		}

		/** Fills the rows with a listing's current price. */
		void set(List<PriceEntry> price) {
			// Parts beyond three are ignored; ids are copied even when they are not in the allowed
			// list.
			for (int i = 0; i < Math.min(ROWS, price.size()); i++) {
				this.currencyIds[i] = price.get(i).currencyId();
				this.amount[i].setValue(String.valueOf(price.get(i).amount()));
			}
		}

		/** The parts entered, or null after a status line says what is wrong. */
		List<PriceEntry> read() {
			// Fails while row 0 has no currency, which happens only while the allowed list is
			// empty and set has not filled the row.
			if (currencyId(0) == null) {
				ClientMarketBoardPlusData.setLastStatus(false, "No currency available.");
				return null;
			}
			List<PriceEntry> parts = new ArrayList<>();
			for (int i = 0; i < ROWS; i++) {
				String s = this.amount[i].getValue().trim();
				int amt;
				try {
					// A blank box counts as 0; negative values pass, while text or values outside
					// int range fail the whole read.
					amt = s.isEmpty() ? 0 : Integer.parseInt(s);
				} catch (NumberFormatException ignored) {
					ClientMarketBoardPlusData.setLastStatus(false, "Amounts must be whole numbers.");
					return null;
				}
				// Rows at 0 are skipped; two rows with the same currency become two separate
				// parts.
				if (amt != 0) parts.add(new PriceEntry(currencyId(i), amt));
			}
			if (parts.isEmpty()) {
				ClientMarketBoardPlusData.setLastStatus(false, "Enter at least one amount.");
				return null;
			}
			return parts;
		}

		void drawIcons(GuiGraphicsExtractor context) {
			for (int i = 0; i < ROWS; i++) {
				String id = currencyId(i);
				this.currency[i].setMessage(label(i)); // each frame, so the label follows the row's currency
				// Drawn one pixel below the row's top so the 16-pixel icon sits inside the
				// 18-pixel row.
				if (id != null) context.item(ClientMarketBoardPlusData.getCurrencyStack(id), this.x, this.y + i * 22 + 1);
			}
		}
	}
}
