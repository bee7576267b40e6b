// Stand-in for Forge's RegistryObject (host stub, not Forge code): a handle filled in when its entry is registered.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RegistryObject<T> implements Supplier<T> {
    private final Identifier id;
    T value;
    RegistryObject(Identifier id) { this.id = id; }

    @Override public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }

    public Identifier getId() { return id; }
}
