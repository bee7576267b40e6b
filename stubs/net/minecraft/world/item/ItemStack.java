// Stand-in for Minecraft's ItemStack (host stub, not Mojang code): an item, a count and a damage value.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.awt.Color;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, 0);
    private static final Codec<Item> ITEM_CODEC = Codec.STRING.xmap(ItemStack::itemById, Item::toString);
    /**
     * Needs "count" and keeps damage as its own field; Minecraft's codec defaults count to 1 and
     * keeps damage among "components".
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.fieldOf("count").forGetter(ItemStack::getCount),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue)
    ).apply(i, ItemStack::new));
    /**
     * Sends the item as its id string and only damage besides the count, where Minecraft sends a
     * registry reference and a full component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            return count <= 0 ? EMPTY : new ItemStack(itemById(buf.readUtf()), count, buf.readVarInt());
        }

        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack s) {
            buf.writeVarInt(s.getCount());
            if (!s.isEmpty()) buf.writeUtf(s.item.toString()).writeVarInt(s.damage);
        }
    };
    private final Item item;
    private int count, damage;
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, 0); }
    private ItemStack(Item item, int count, int damage) { this.item = item; this.count = count; this.damage = damage; }

    private static Item itemById(String id) {
        Identifier key = Identifier.tryParse(id);
        Item item = key == null ? null : BuiltInRegistries.ITEM.getValue(key);
        if (item == null) throw new IllegalStateException("Unknown item: " + id);
        return item;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item i) { return getItem() == i; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { count = n; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack copyWithCount(int n) { return isEmpty() ? EMPTY : new ItemStack(item, n, damage); }
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getMaxDamage() { return getItem().maxDamage; }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public boolean isBarVisible() { return isDamageableItem() && damage > 0; }
    public int getBarWidth() { return Math.round(13f - damage * 13f / getMaxDamage()); }
    public int getBarColor() { return Color.HSBtoRGB(Math.max(0f, 1f - (float) damage / getMaxDamage()) / 3f, 1f, 1f) & 0xFFFFFF; }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    /**
     * Compares damage alone, while Minecraft compares every data component of the two stacks.
     */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && a.damage == b.damage; }
    @Override public String toString() { return getCount() + " " + getItem(); }
}
