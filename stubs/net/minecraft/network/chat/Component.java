// Stand-in for Minecraft's Component (host stub, not Mojang code): chat text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }
    static MutableComponent empty() { return literal(""); }
}
