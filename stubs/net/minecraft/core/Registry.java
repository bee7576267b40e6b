// Stand-in for Minecraft's Registry (host stub, not Mojang code): id <-> value map kept in registration order.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration: " + id);
        keys.put(value, id);
        return value;
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    /**
     * An unknown id gives null here, while Minecraft's defaulted registries, such as items and
     * blocks, give their default entry.
     */
    public T getValue(Identifier id) { return byId.get(id); }
    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public Identifier getKey(T value) { return keys.get(value); }
}
