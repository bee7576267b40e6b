/*
 * Holds one static helper that queues an item's tooltip lines to be drawn at the mouse position on
 * the next frame.
 */
package com.example.marketboard.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {}

    /** Shows the item's tooltip at the mouse on the next frame. */
    public static void renderItemTooltip(Screen screen, GuiGraphicsExtractor ctx, ItemStack stack, int mouseX, int mouseY) {
        // The font and the tooltip lines come from the client instance, not from the screen
        // argument.
        Minecraft mc = Minecraft.getInstance();
        ctx.setComponentTooltipForNextFrame(mc.font, Screen.getTooltipFromItem(mc, stack), mouseX, mouseY);
    }
}
