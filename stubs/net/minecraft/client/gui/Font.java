// Stand-in for Minecraft's Font (host stub, not Mojang code): fixed 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every character counts 6 px, unlike Minecraft's per-glyph widths.
     */
    public int width(String s) { return s.length() * 6; }

    public int width(Component c) { return width(c.getString()); }

    public String plainSubstrByWidth(String s, int width) { return s.substring(0, Math.min(s.length(), Math.max(0, width / 6))); }
}
