// Stand-in for Minecraft's MutableComponent (host stub, not Mojang code): a text part with appended siblings.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translate;
    private final List<Component> siblings = new ArrayList<>();
    MutableComponent(String text, boolean translate) { this.text = text; this.translate = translate; }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(translate ? Language.getInstance().getOrDefault(text) : text);
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    /**
     * Gives the resolved text, while Minecraft's toString prints a debug form of contents, style
     * and siblings.
     */
    @Override public String toString() { return getString(); }
}
