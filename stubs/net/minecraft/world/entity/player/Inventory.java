// Stand-in for Minecraft's Inventory (host stub, not Mojang code): 41 slots (0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private final ItemStack[] items = new ItemStack[41];
    public Inventory() { clearContent(); }
    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }

    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        // Merges into slots 0-35 in index order only; Minecraft first tries the selected hotbar
        // slot and the offhand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int n = Math.max(0, Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount()));
                s.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copyWithCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                stack.shrink(items[i].getCount());
            }
        }
        return stack.getCount() < before;
    }
}
