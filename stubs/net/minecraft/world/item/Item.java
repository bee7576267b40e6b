// Stand-in for Minecraft's Item (host stub, not Mojang code): an item type with stack size, durability and name key.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.*;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final String descriptionId;
    private final int maxStackSize;
    final int maxDamage;

    public Item(Properties p) {
        Identifier id = p.id.identifier();
        descriptionId = (p.blockPrefix ? "block." : "item.") + id.getNamespace() + "." + id.getPath();
        maxStackSize = p.stackSize;
        maxDamage = p.durability;
    }

    @Override public Item asItem() { return this; }
    public String getDescriptionId() { return descriptionId; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockPrefix;
        private int stackSize = 64, durability;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties useBlockDescriptionPrefix() { blockPrefix = true; return this; }
        public Properties stacksTo(int n) { stackSize = n; return this; }
        public Properties durability(int d) { durability = d; stackSize = 1; return this; }
    }
}
