// Stand-in for Forge's BuildCreativeModeTabContentsEvent (host stub, not Forge code): collects the stacks mods add to one tab.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class BuildCreativeModeTabContentsEvent {
    public static final EventBus<BuildCreativeModeTabContentsEvent> BUS = new EventBus<>();
    private final ResourceKey<CreativeModeTab> tab;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tab) { this.tab = tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tab; }

    public void accept(ItemLike item) { entries.add(new ItemStack(item)); }

    public void accept(Supplier<? extends ItemLike> item) { accept(item.get()); }

    public List<ItemStack> getEntries() { return entries; }
}
