// Stand-in for Minecraft's Items (host stub, not Mojang code): the few vanilla items the host knows, registered on load.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = reg("air", Item::new, new Item.Properties());
    public static final Item DIAMOND = reg("diamond", Item::new, new Item.Properties());
    public static final Item EMERALD = reg("emerald", Item::new, new Item.Properties());
    public static final Item GOLD_INGOT = reg("gold_ingot", Item::new, new Item.Properties());
    public static final Item IRON_INGOT = reg("iron_ingot", Item::new, new Item.Properties());
    public static final Item ENCHANTED_BOOK = reg("enchanted_book", Item::new, new Item.Properties().stacksTo(1));
    public static final Item DIRT = reg("dirt", p -> new BlockItem(Blocks.DIRT, p), new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONE = reg("stone", p -> new BlockItem(Blocks.STONE, p), new Item.Properties().useBlockDescriptionPrefix());
    /**
     * The sword here is a plain item with only durability set; Minecraft's diamond sword also
     * carries sword attack and tool settings.
     */
    public static final Item DIAMOND_SWORD = reg("diamond_sword", Item::new, new Item.Properties().durability(1561));

    private static Item reg(String name, Function<Item.Properties, Item> factory, Item.Properties p) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
        return BuiltInRegistries.ITEM.register(id, factory.apply(p.setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
