// Stand-in for Forge's DeferredRegister (host stub, not Forge code): creates and registers its entries when the mod bus runs registrations.
package net.minecraftforge.registries;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraftforge.eventbus.api.bus.BusGroup;

/**
 * Entries are created and registered in insertion order when the bus group's registration task
 * runs, not on a Forge registry event.
 */
public final class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String modid;
    private final List<Runnable> entries = new ArrayList<>();
    private DeferredRegister(Registry<T> registry, String modid) { this.registry = registry; this.modid = modid; }
    public static <T> DeferredRegister<T> create(Registry<T> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> obj = new RegistryObject<>(Identifier.fromNamespaceAndPath(modid, name));
        entries.add(() -> obj.value = registry.register(obj.getId(), supplier.get()));
        return obj;
    }

    public void register(BusGroup bus) { bus.addRegistrationTask(() -> entries.forEach(Runnable::run)); }
}
