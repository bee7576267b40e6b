/*
 * Marker interface for the board screens, with one static helper that draws their shared panel
 * frame.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Marks the mod's board screens. */
public interface IMarketBoardScreen {
    /** The sell, edit-price and manage screens' panel: background, border, title and the last status line. */
    static void drawPanel(GuiGraphicsExtractor context, Font font, int left, int top, int w, int h, String title, String status, boolean ok) {
        // A translucent dark fill comes first, then a one-pixel border line along each of the four
        // edges.
        context.fill(left, top, left + w, top + h, 0xB0101010);
        context.fill(left, top, left + w, top + 1, 0xFF3A3A3A);
        context.fill(left, top + h - 1, left + w, top + h, 0xFF3A3A3A);
        context.fill(left, top, left + 1, top + h, 0xFF3A3A3A);
        context.fill(left + w - 1, top, left + w, top + h, 0xFF3A3A3A);
        context.text(font, Component.literal(title), left + 10, top + 8, 0xFFFFFFFF, false);

        if (status != null && !status.isBlank()) {
            int maxPx = w - 20;
            // Text wider than the panel minus a 10-pixel margin on each side is cut to fit, with
            // no ellipsis; for example, w 240 leaves 220 pixels.
            String s = font.width(status) <= maxPx ? status : font.plainSubstrByWidth(status, maxPx);
            // Green tint on success, red on failure.
            context.text(font, Component.literal(s), left + 10, top + 22, ok ? 0xFFB8FFB8 : 0xFFFFB8B8, false);
        }
    }
}
