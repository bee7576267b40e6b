// Stand-in for Minecraft's GuiGraphicsExtractor (host stub, not Mojang code): draws a frame into an image at twice the GUI
// size (AWT text) and logs every text, item and tooltip drawn, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final List<String> log = new ArrayList<>();
    private List<Component> tooltip;
    private int tipX, tipY;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(2, 2);
        // Text is drawn with a Java monospaced font here, not Minecraft's own font, so glyph
        // shapes and widths differ from the game's.
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        fill(0, 0, width, height, 0xFF304050);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) { text(font, text.getString(), x, y, argb, shadow); }

    public void text(Font font, String s, int x, int y, int argb, boolean shadow) {
        log.add("text " + x + "," + y + " \"" + s + "\"");
        if (shadow) draw(s, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        draw(s, x, y, argb);
    }

    private void draw(String s, int x, int y, int argb) {
        g.setColor(new Color(argb, true));
        try {
            g.drawString(s, x, y + 8);
        } catch (Throwable noFonts) {
            for (int i = 0; i < s.length(); i++) if (s.charAt(i) != ' ') g.fillRect(x + i * 6, y + 1, 5, 7);
        }
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        log.add("item " + x + "," + y + " " + stack);
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Draws a flat square tinted from the item id with the id's first letter in place of the
        // item, unlike Minecraft, which renders the item's model.
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | id.hashCode() * 0x9E3779B1 >>> 8);
        draw(id.substring(0, 1).toUpperCase(), x + 5, y + 3, 0xFFFFFFFF);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        StringBuilder b = new StringBuilder("tooltip " + x + "," + y);
        lines.forEach(l -> b.append(" \"").append(l.getString()).append('"'));
        log.add(b.toString());
        tooltip = lines;
        tipX = x + 12;
        tipY = y - 12;
    }

    public List<String> texts() { return log; }

    public BufferedImage getImage() {
        if (tooltip != null) {
            int w = tooltip.stream().mapToInt(l -> l.getString().length() * 6).max().orElse(0);
            fill(tipX - 3, tipY - 3, tipX + w + 3, tipY + tooltip.size() * 10 + 1, 0xF0100010);
            for (int i = 0; i < tooltip.size(); i++) draw(tooltip.get(i).getString(), tipX, tipY + i * 10, 0xFFFFFFFF);
            tooltip = null;
        }
        return image;
    }
}
