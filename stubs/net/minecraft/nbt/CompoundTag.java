// Stand-in for Minecraft's CompoundTag (host stub, not Mojang code): NBT compound, type 10, named tags in order.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    @Override public byte getId() { return 10; }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints Java's map form here, not the SNBT text Minecraft's CompoundTag gives.
     */
    @Override public String toString() { return tags.toString(); }
}
