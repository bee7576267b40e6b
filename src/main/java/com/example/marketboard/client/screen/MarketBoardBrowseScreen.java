/*
 * Shows a centred 260×190 panel that lists market listings from ClientMarketBoardData and lets the
 * player search, sort, select and buy them. Every listing passes through refilterClient into the
 * local filtered list, which can be sorted by name. That list is the one source for scroll bounds,
 * click hit-testing, selection and drawing. Editing the search box requests a fresh list and
 * refilters with the selection cleared, while tick refilters every tick and keeps the selection by
 * listing id. A slim bar left of the list maps the mouse's Y position onto the scroll offset while
 * the left button is held on it.
 */
package com.example.marketboard.client.screen;

import com.example.marketboard.client.net.ClientMarketBoardData;

import java.util.UUID;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class MarketBoardBrowseScreen extends Screen implements IMarketBoardScreen {

    private static final int W = 260;
    private static final int H = 190;
    private static final int VISIBLE_ROWS = 7;

    private EditBox search;
    /**
     * Index into filtered of the first visible row, kept within 0..max(0, filtered.size() -
     * VISIBLE_ROWS).
     */
    private int scroll = 0;
    /**
     * Index into filtered, not into the raw listings, with -1 meaning nothing is selected.
     */
    private int selected = -1;
    /**
     * Set by a left click inside the fast-scroll bar and cleared by any left release, wherever it
     * happens.
     */
    private boolean fastScrollHeld = false;


    private enum SortMode { UPDATED, ALPHA }
    /**
     * Rebuilt from scratch on each refilterClient call, so an index taken from it is only
     * meaningful until the next rebuild.
     */
    private final java.util.List<ClientMarketBoardData.ListingEntry> filtered = new java.util.ArrayList<>();
private SortMode sortMode = SortMode.UPDATED;

public MarketBoardBrowseScreen() {
        super(Component.literal("Market Board"));
    }

    @Override
    protected void init() {
        super.init();
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        search = new EditBox(this.font, left + 10, top + 10, W - 20 - 66, 18, Component.literal("Search"));
        // Each edit sends the query to the server and filters the cached entries at once. The
        // selection is reset because the same index may now point at a different listing.
        search.setResponder(s -> { com.example.marketboard.client.net.MarketBoardClientNetworking.requestList(s); refilterClient(true); });
        this.addRenderableWidget(search);

                // Toggles between UPDATED, which keeps the order getListings returns, and ALPHA.
                // The refilter passes false so the selected listing stays selected in its new
                // position.
                addRenderableWidget(Button.builder(getSortButtonLabel(), btn -> {
                        sortMode = (sortMode == SortMode.UPDATED) ? SortMode.ALPHA : SortMode.UPDATED;
                        btn.setMessage(getSortButtonLabel());
                        refilterClient(false);
                }).bounds(left + W - 70, top + 10, 60, 18).build());


        this.addRenderableWidget(Button.builder(Component.literal("Buy"), btn -> {
            UUID id = getSelectedId();
            if (id != null) com.example.marketboard.client.net.MarketBoardClientNetworking.buy(id);
        }).bounds(left + 10, top + H - 18, 80, 18).build());

        // Asks for the full list and the config, then filters whatever is already cached so the
        // screen is not blank while the replies arrive.
        com.example.marketboard.client.net.MarketBoardClientNetworking.requestList("");
        com.example.marketboard.client.net.MarketBoardClientNetworking.requestConfig();
        refilterClient(true);
        setInitialFocus(search);

                }

private Component getSortButtonLabel() {
        return Component.literal(sortMode == SortMode.UPDATED ? "Upd" : "A-Z");
    }

    private String getCompactDisplayName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        try {
            if (stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK) && this.minecraft != null) {
                java.util.List<Component> lines = super.getTooltipFromItem(this.minecraft, stack);
                for (int i = 1; i < lines.size(); i++) {
                    String s = lines.get(i).getString().trim();
                    if (!s.isEmpty()) return s;
                }
            }
        } catch (Throwable ignored) {}
        return stack.getHoverName().getString();
    }



    // Returns {x, y, width, height} of the fast-scroll bar left of the list.
    private int[] getFastScrollRect() {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 34;
        int rowH = 16;
        return new int[] { listX - 8, listY, 6, rowH * VISIBLE_ROWS };
    }

    /**
     * Maps mouse Y across the bar onto 0..max. With the bar 112 pixels high and 20 entries, max is
     * 13; a mouse 55.5 pixels below the bar's top gives rel 0.5, and Math.round(6.5) sets scroll
     * to 7.
     */
    private void updateFastScrollFromMouse(double mouseY) {
        int[] r = getFastScrollRect();
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (max <= 0) { scroll = 0; return; }
        double rel = (mouseY - r[1]) / Math.max(1, r[3] - 1);
        // Clamping lets a drag above or below the bar pin the list at the first or last page
        // instead of going out of range.
        rel = Math.max(0.0, Math.min(1.0, rel));
        scroll = (int) Math.round(rel * max);
    }

/**
 * Returns null for no selection, or for an index left beyond a list that has since shrunk.
 */
private UUID getSelectedId() {
        return (selected >= 0 && selected < filtered.size()) ? filtered.get(selected).id() : null;
    }

    private void refilterClient(boolean resetSelection) {
        UUID keepSelected = null;
        // Captures the listing id before the list is cleared, so the selection can follow the
        // entry wherever it lands after filtering and sorting.
        if (!resetSelection && selected >= 0 && selected < filtered.size()) keepSelected = filtered.get(selected).id();

        filtered.clear();
        // search is null before init has built it, and then every listing passes.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(java.util.Locale.ROOT);

        for (var e : ClientMarketBoardData.getListings()) {
            String name = getCompactDisplayName(e.stack()).toLowerCase(java.util.Locale.ROOT);
            // An empty query keeps every entry. Otherwise the match is a case-insensitive
            // substring test that uses Locale.ROOT so the result does not vary with the system
            // language.
            if (!q.isEmpty() && !name.contains(q)) continue;
            filtered.add(e);
        }

        if (sortMode == SortMode.ALPHA) {
            // List.sort is stable, so listings with equal names keep their relative UPDATED order.
            filtered.sort(java.util.Comparator.comparing(e -> getCompactDisplayName(e.stack()).toLowerCase(java.util.Locale.ROOT)));
        }

        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Pulls scroll back when the list shrinks. For example, with 5 entries maxScroll is 0, so
        // the list snaps to the top instead of showing empty rows.
        scroll = Math.min(scroll, maxScroll);

        if (resetSelection) selected = -1;
        else if (keepSelected != null) {
            selected = -1;
            // If the kept id no longer passes the filter, selected stays -1. If nothing was
            // selected before, selected is left untouched.
            for (int i = 0; i < filtered.size(); i++) if (filtered.get(i).id().equals(keepSelected)) { selected = i; return; }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int max = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Moves one row per wheel event whatever the magnitude; a negative amount scrolls down,
        // toward later entries.
        if (verticalAmount < 0) scroll = Math.min(max, scroll + 1);
        if (verticalAmount > 0) scroll = Math.max(0, scroll - 1);
        return true;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;
        int listX = left + 10;
        int listY = top + 34;
        int rowH = 16;
        int button = event.button();
        double mouseX = event.x();
        double mouseY = event.y();

        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(event, doubleClick);

        int[] fs = getFastScrollRect();
        // The bar bounds are inclusive on every edge. A press jumps the list to the clicked
        // position and starts a drag.
        if (mouseX >= fs[0] && mouseX <= fs[0] + fs[2] && mouseY >= fs[1] && mouseY <= fs[1] + fs[3]) {
            fastScrollHeld = true; updateFastScrollFromMouse(mouseY); return true;
        }

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // Only rows that hold an entry are tested. Inclusive bounds let a boundary pixel match
            // the upper row first.
            int idx = scroll + i; if (idx >= filtered.size()) break;
            int y0 = listY + i * rowH;
            if (mouseX >= listX && mouseX <= listX + (W - 20) && mouseY >= y0 && mouseY <= y0 + rowH) {
                selected = idx; return true;
            }
        }
        // Clicks outside the bar and rows fall through to super, which reaches the search box and
        // the buttons.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(net.minecraft.client.input.MouseButtonEvent event, double deltaX, double deltaY) {
        double mouseY = event.y();
        int button = event.button();
        if (fastScrollHeld && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            updateFastScrollFromMouse(mouseY); return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(net.minecraft.client.input.MouseButtonEvent event) {
        int button = event.button();
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) fastScrollHeld = false;
        return super.mouseReleased(event);
    }

    @Override
    public void tick() {
        super.tick();
        // Refiltering every tick shows listing updates from the server without user input and
        // keeps the selection by id.
        refilterClient(false);
        if (fastScrollHeld && this.minecraft != null && this.minecraft.mouseHandler != null) {
            // Also tracks the held bar when no drag events arrive, by converting raw window Y to
            // GUI-scaled units. For example, ypos 540 in a 1080-pixel window scaled to 270 gives
            // 135. Math.max guards against a zero window height.
            updateFastScrollFromMouse(this.minecraft.mouseHandler.ypos() * this.minecraft.getWindow().getGuiScaledHeight()
                    / Math.max(1.0, this.minecraft.getWindow().getHeight()));
        }
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Intentionally left empty (no vanilla blur/background).
    }

    @Override public boolean isPauseScreen() { return false; }

        @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {

        int left = (this.width - W) / 2;
        int top  = (this.height - H) / 2;

        context.fill(left, top, left + W, top + H, 0xB0101010);
        drawBorder(context, left, top, W, H, 0xFF3A3A3A);
        context.text(this.font, Component.literal("Market Board"), left + 10, top + 2, 0xFFFFFFFF, false);

        // A ConcurrentModificationException from the widget pass is swallowed so the list and
        // status are still drawn that frame.
        try { super.extractRenderState(context, mouseX, mouseY, delta); } catch (java.util.ConcurrentModificationException ignored) {}

        int listX = left + 10;
        int listY = top + 34;
        int listW = W - 20;
        int rowH = 16;

        drawBorder(context, listX, listY, listW, rowH * VISIBLE_ROWS, 0xFF2A2A2A);

        int[] fs = getFastScrollRect();
        context.fill(fs[0], fs[1], fs[0] + fs[2], fs[1] + fs[3], 0x80202020);
        int maxRows = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // The thumb height is the visible share of the bar, clamped between 10 pixels and the full
        // bar. With 28 entries it is 112·7/28 = 28 pixels; with 7 or fewer entries it fills the
        // bar.
        int thumbH = Math.max(10, Math.min(fs[3], (int)Math.round(fs[3] * (VISIBLE_ROWS / (double)Math.max(VISIBLE_ROWS, filtered.size())))));
        // The thumb's offset scales with scroll over maxRows. With 28 entries, maxRows is 21 and
        // the free track is 84 pixels, so scroll 21 puts the thumb at the bottom.
        int thumbY = fs[1] + (maxRows <= 0 ? 0 : (int)Math.round((fs[3] - thumbH) * (scroll / (double)maxRows)));
        context.fill(fs[0] + 1, thumbY, fs[0] + fs[2] - 1, thumbY + thumbH, fastScrollHeld ? 0xFFB0B0B0 : 0xFF7A7A7A);

        ItemStack hovered = ItemStack.EMPTY;

        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scroll + i;
            if (idx >= filtered.size()) break;

            int y0 = listY + i * rowH;

            if (mouseX >= listX && mouseX <= listX + listW && mouseY >= y0 && mouseY <= y0 + rowH) {
                // Only recorded here; the tooltip is drawn after everything else so it sits on
                // top.
                hovered = filtered.get(idx).stack();
            }

            if (idx == selected) {
                context.fill(listX + 1, y0 + 1, listX + listW - 1, y0 + rowH - 1, 0x803A3A3A);
            }

            var e = filtered.get(idx);

            int iconX = listX + 3;
            int iconY = y0;
            drawStackWithOverlay(context, e.stack(), iconX, iconY);

            
            var currencyIcon = ClientMarketBoardData.getCurrencyStack();
            // The icon slot at the right edge is reserved even when the currency stack is empty,
            // so the price keeps a fixed right edge 2 pixels to its left.
            int iconPriceX = listX + listW - 2 - 16;
            int iconPriceY = y0;
            if (!currencyIcon.isEmpty()) {
                context.item(currencyIcon, iconPriceX, iconPriceY);
            }
            String priceStr = String.valueOf(e.price());
            int priceW = this.font.width(priceStr);
            int priceX = iconPriceX - 2 - priceW;
            context.text(this.font, Component.literal(priceStr), priceX, y0 + 4, 0xFFFFE0A8, false);

            String durability = "";
            ItemStack st = e.stack();
            // Shows the remaining durability as a rounded percentage. For example, max 250 with
            // damage 100 leaves 150, which gives " [60%]".
            if (st.isDamageableItem() && st.getMaxDamage() > 0) {
                int max = st.getMaxDamage();
                int leftDur = Math.max(0, max - st.getDamageValue());
                int pct = (int)Math.round(leftDur * 100.0 / max);
                durability = " [" + pct + "%]";
            }

            String namePart = getCompactDisplayName(st) + durability + " x" + st.getCount();
            int textX = listX + 22;
            // The name is cut to the space left of the price with a 6-pixel gap, but never to less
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
            // Placed 2 pixels below the list box, in the space above the Buy button.
            int statusY = listY + rowH * VISIBLE_ROWS + 2;
            context.text(this.font, Component.literal(s), left + 10, statusY, col, false);
        }

        if (!hovered.isEmpty()) {
            TooltipRenderUtil.renderItemTooltip(this, context, hovered, mouseX, mouseY);
        }
    }

    /**
     * Draws a 1-pixel outline inside the rectangle, as four strips.
     */
    private static void drawBorder(net.minecraft.client.gui.GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
        context.fill(x, y, x + w, y + 1, color);
        context.fill(x, y + h - 1, x + w, y + h, color);
        context.fill(x, y, x + 1, y + h, color);
        context.fill(x + w - 1, y, x + w, y + h, color);
    }

    

    /**
     * Draws the stack's count and durability bar by hand onto a 16×16 slot. The count is
     * right-aligned at the slot's bottom and shown for any count other than 1. The bar is a 13×2
     * black strip with a coloured top row getBarWidth pixels long, forced fully opaque by OR-ing
     * in an alpha of FF.
     */
    private void drawStackWithOverlay(net.minecraft.client.gui.GuiGraphicsExtractor ctx, ItemStack stack, int x, int y) {
        // Draw item sprite
        ctx.item(stack, x, y);

        // Count (if not 1)
        if (stack.getCount() != 1) {
            String s = String.valueOf(stack.getCount());
            int w = this.font.width(s);
            int tx = x + 16 - 1 - w;
            int ty = y + 16 - 9;
            ctx.text(this.font, Component.literal(s), tx, ty, 0xFFFFFFFF, true);
        }

        // Durability bar
        if (stack.isBarVisible()) {
            int step = stack.getBarWidth();
            int color = stack.getBarColor();
            int bx = x + 2;
            int by = y + 13;
            ctx.fill(bx, by, bx + 13, by + 2, 0xFF000000);
            ctx.fill(bx, by, bx + step, by + 1, 0xFF000000 | (color & 0x00FFFFFF));
        }
    }

    
}
