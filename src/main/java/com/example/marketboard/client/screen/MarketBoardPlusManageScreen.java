/*
 * Shows a centered 340x190 panel. The player picks a stored currency from a 4x4 icon grid that
 * shows balances and withdraws a typed amount of it. Buttons switch to the listing-removal, sell
 * and browse screens. init builds the widgets and sends config, balance and my-listings requests.
 * Each frame the panel reads status, currencies and balances from ClientMarketBoardPlusData, so it
 * updates as replies arrive. The choice is held as currencyIdx, a position in the capped currency
 * list, which mouseClicked, rendering and the withdraw handler all read.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;

import java.util.ConcurrentModificationException;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class MarketBoardPlusManageScreen extends Screen implements IMarketBoardScreen {
	/**
	 * Panel size; every position below is an offset from the centered corner, e.g. a 480 px wide
	 * window gives left = (480 - 340) / 2 = 70.
	 */
	private static final int W = 340;
	private static final int H = 190;

	private static final int GRID_COLS = 4;
	private static final int GRID_ROWS = 4;
	/**
	 * 18 px per cell, so the 4x4 grid is 72x72 px and holds at most 16 currencies, the same limit
	 * the admin hint text gives.
	 */
	private static final int GRID_CELL = 18;

	private EditBox withdrawAmount;
	private Button withdrawButton;

	/**
	 * A position in getCurrencyOptions, not a currency id, so if that list is reordered the same
	 * index selects a different currency.
	 */
	private int currencyIdx = 0;

	public MarketBoardPlusManageScreen() {
		super(Component.literal("Market Board +"));
	}

	@Override
	protected void init() {
		super.init();
		int left = (this.width - W) / 2;
		int top = (this.height - H) / 2;

			int controlsY = top + 124;
			this.withdrawAmount = new EditBox(this.font, left + 220, controlsY, 60, 18, Component.literal("Amount"));
		this.withdrawAmount.setValue("0");
		this.addRenderableWidget(this.withdrawAmount);

			this.withdrawButton = this.addRenderableWidget(Button.builder(Component.literal("Withdraw"), btn -> {
			// Blank or non-numeric text yields 0 and negatives clamp to 0 in parseLongSafe, so the
			// request can go out with amount 0.
			long amt = parseLongSafe(this.withdrawAmount.getValue(), 0);
			String cur = getSelectedCurrencyId();
			if (cur == null) {
				ClientMarketBoardPlusData.setLastStatus(false, "No currency available.");
				return;
			}
			MarketBoardPlusClientNetworking.withdraw(cur, amt);
			// Balances are asked for again right after the withdraw so the grid can pick up the
			// new amounts once the reply lands.
			MarketBoardPlusClientNetworking.requestBalances();
			}).bounds(left + 285, controlsY, 45, 18).build());

			this.addRenderableWidget(Button.builder(Component.literal("Remove Listing"), btn -> {
				if (this.minecraft != null) {
					// This screen switch goes through the client's execute rather than setScreen
					// inline, unlike the Back and Cancel buttons on the other screens.
					this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardPlusMyListingsScreen()));
				}
			}).bounds(left + 10, top + H - 42, 145, 18).build());

			this.addRenderableWidget(Button.builder(Component.literal("Sell"), btn -> {
				if (this.minecraft != null) {
					this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardPlusPickItemScreen()));
				}
			}).bounds(left + 10, top + H - 18, 60, 18).build());

			this.addRenderableWidget(Button.builder(Component.literal("Browse"), btn -> {
				if (this.minecraft != null) {
					this.minecraft.execute(() -> this.minecraft.gui.setScreen(new MarketBoardPlusBrowseScreen()));
				}
			}).bounds(left + 80, top + H - 18, 80, 18).build());

		// init runs again when the screen is rebuilt, for example on a window resize, so these
		// three requests are repeated each time.
		MarketBoardPlusClientNetworking.requestConfig();
		MarketBoardPlusClientNetworking.requestBalances();
		MarketBoardPlusClientNetworking.requestMyListings();
	}

	private List<String> getCurrencyOptions() {
		List<String> opts = ClientMarketBoardPlusData.getWithdrawCurrencies();
		int max = GRID_COLS * GRID_ROWS;
		// With 20 currencies only a subList view of the first 16 is returned; the rest are neither
		// drawn nor selectable.
		return opts.size() <= max ? opts : opts.subList(0, max);
	}

	private String getSelectedCurrencyId() {
		List<String> opts = getCurrencyOptions();
		if (opts.isEmpty()) return null;
		// Resets a stale index after the list shrinks, e.g. index 5 with 3 options becomes 0; this
		// write happens inside a getter that rendering also calls.
		if (this.currencyIdx >= opts.size()) this.currencyIdx = 0;
		return opts.get(this.currencyIdx);
	}

		/**
		 * Returns {x, y, width, height}: the grid sits 10 px right of and 48 px below the panel
		 * corner and spans 72x72 px.
		 */
		private int[] gridRect() {
			int left = (this.width - W) / 2;
			int top = (this.height - H) / 2;
			int gx = left + 10;
			int gy = top + 48;
			int gw = GRID_COLS * GRID_CELL;
			int gh = GRID_ROWS * GRID_CELL;
			return new int[]{gx, gy, gw, gh};
		}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mouseX = event.x();
		double mouseY = event.y();
		int button = event.button();

		if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
			int[] r = gridRect();
			if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
				// Example: a click 40 px right of and 20 px below the grid origin gives col 2, row
				// 1, idx 1 * 4 + 2 = 6.
				int col = (int) ((mouseX - r[0]) / GRID_CELL);
				int row = (int) ((mouseY - r[1]) / GRID_CELL);
				int idx = row * GRID_COLS + col;
				List<String> opts = getCurrencyOptions();
				// Clicks on empty cells past the end of the list are not consumed and fall through
				// to super.
				if (idx >= 0 && idx < opts.size()) {
					this.currencyIdx = idx;
					return true;
				}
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
		context.text(this.font, Component.literal("Manage (+)"), left + 10, top + 8, 0xFFFFFFFF, false);

		// Status (if any)
		String status = ClientMarketBoardPlusData.getLastStatus();
		if (status != null && !status.isBlank()) {
			int col = ClientMarketBoardPlusData.getLastOk() ? 0xFFB8FFB8 : 0xFFFFB8B8;
			int maxPx = W - 20;
			// Status text longer than 320 px is cut to what fits in that width, with no ellipsis.
			String s = this.font.width(status) <= maxPx ? status : this.font.plainSubstrByWidth(status, maxPx);
			context.text(this.font, Component.literal(s), left + 10, top + 22, col, false);
		}

		// Stored balance grid
		context.text(this.font, Component.literal("Stored:"), left + 10, top + 34, 0xFFFFDDBB, false);
		int[] r = gridRect();
		drawBorder(context, r[0] - 1, r[1] - 1, r[2] + 2, r[3] + 2, 0xFF2A2A2A);

		ItemStack hovered = ItemStack.EMPTY;
		List<String> opts = getCurrencyOptions();
		// All 16 cells are walked, but only indices below the option count draw anything; the rest
		// stay blank.
		for (int i = 0; i < GRID_COLS * GRID_ROWS; i++) {
			int cx = r[0] + (i % GRID_COLS) * GRID_CELL;
			int cy = r[1] + (i / GRID_COLS) * GRID_CELL;

			// The highlight needs both conditions, so an out-of-range currencyIdx highlights
			// nothing.
			if (i == this.currencyIdx && i < opts.size()) {
				context.fill(cx, cy, cx + GRID_CELL, cy + GRID_CELL, 0x803A3A3A);
			}

			if (i < opts.size()) {
				String id = opts.get(i);
				ItemStack icon = ClientMarketBoardPlusData.getCurrencyStack(id);
				// A currency whose stack is empty gets no icon and no number. It can still be
				// clicked, and hovering it yields an empty stack, so no tooltip shows.
				if (!icon.isEmpty()) {
					context.item(icon, cx + 1, cy + 1);

					long bal = ClientMarketBoardPlusData.getBalance(id);
					// A zero balance draws no number at all.
					if (bal > 0) {
						String amt = formatCompact(bal);
						int w = this.font.width(amt);
						// Right-aligns the amount 1 px inside the cell edge and 9 px above its
						// bottom, the usual item-count position.
						int tx = cx + GRID_CELL - 1 - w;
						int ty = cy + GRID_CELL - 9;
						context.text(this.font, Component.literal(amt), tx, ty, 0xFFFFFFFF, true);
					}
				}
				if (mouseX >= cx && mouseX < cx + GRID_CELL && mouseY >= cy && mouseY < cy + GRID_CELL) {
					hovered = icon;
				}
			}
		}

		// Selected currency
			String sel = getSelectedCurrencyId();
			// With no currency configured the header shows the admin command hint in red instead
			// of a name.
			if (sel == null) {
				context.text(this.font, Component.literal("Admin: /marketboardplus currency add <item> (max 16)"), left + 90, top + 34, 0xFFFFB8B8, false);
			} else {
				context.text(this.font, Component.literal("Currency: " + ClientMarketBoardPlusData.getCurrencyDisplayName(sel)), left + 90, top + 34, 0xFFCFCFCF, false);
			}

		if (!hovered.isEmpty()) {
			TooltipRenderUtil.renderItemTooltip(this, context, hovered, mouseX, mouseY);
		}

		// Widgets are drawn last so they sit over the grid. A ConcurrentModificationException
		// while drawing them ends that widget pass for the frame rather than propagating.
		try {
			super.extractRenderState(context, mouseX, mouseY, delta);
		} catch (ConcurrentModificationException ignored) {
		}
	}

	/**
	 * Truncates rather than rounds: 999 gives "999", 1500 gives "1k", 2,500,000 gives "2m",
	 * 3,000,000,000 gives "3b".
	 */
	private static String formatCompact(long v) {
		if (v < 1000) return String.valueOf(v);
		if (v < 1000000) return (v / 1000) + "k";
		if (v < 1000000000) return (v / 1000000) + "m";
		return (v / 1000000000) + "b";
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Trims, then parses. Empty text, letters, values beyond the long range or a null string
	 * return def; negatives become 0.
	 */
	private static long parseLongSafe(String s, long def) {
		try {
			return Math.max(0, Long.parseLong(s.trim()));
		} catch (Exception ignored) {
			return def;
		}
	}

	/**
	 * Draws four 1 px strips along the inside edges of the w by h rectangle at (x, y).
	 */
	private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
		context.fill(x, y, x + w, y + 1, color);
		context.fill(x, y + h - 1, x + w, y + h, color);
		context.fill(x, y, x + 1, y + h, color);
		context.fill(x + w - 1, y, x + w, y + h, color);
	}
}
