/*
 * Static helpers for a Minecraft server market board: checking whether a player has permission
 * level 2, naming a seller, counting, removing and inserting items in a player's inventory,
 * estimating free space, and delivering pending payouts at login. The permission check and
 * inventory insertion try a direct or reflective call first, then a reflective fallback, and treat
 * any thrown error as false or as a no-op. The item helpers walk inventory slots in index order,
 * and the diamond methods only fix the item to diamonds.
 */
package com.example.marketboard.hv;

import com.example.marketboard.command.CommandPerms;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MarketBoardUtil {
    private MarketBoardUtil() {}

    /** OP2+? (Level-based permissions vs. Gamemaster) */
    public static boolean isOp2(ServerPlayer p) {
        if (p == null) return false;

        // 1) PermissionSet of the player
        try {
            PermissionSet perms = p.permissions();

            // 1.1 LevelBased → OP2 ⇢ level ≥ 2
            if (perms instanceof LevelBasedPermissionSet lbps) {
                // The level id is compared numerically, so an id of 4 passes and an id of 1 fails.
                return lbps.level().id() >= 2;
            }
            // 1.2 Other implementations: GAMEMASTER = OP2
            if (perms != null) {
                // A null permission set falls through to the reflective fallback below instead of
                // returning.
                return perms.hasPermission(Permissions.COMMANDS_GAMEMASTER);
            }
        } catch (Throwable ignored) {}

        // 2) Fallback über CommandSourceStack
        try {
            // 2.1 createCommandSourceStack() per Reflection
            Object src = p.getClass().getMethod("createCommandSourceStack").invoke(p);
            // Any result that is not a CommandSourceStack counts as no permission, and any
            // exception from the lookup or the call lands in the catch and returns false.
            if (!(src instanceof net.minecraft.commands.CommandSourceStack css)) return false;

            return CommandPerms.hasLevel(css, 2);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Zeigt Name oder – wenn offline – die ersten 8 Zeichen der UUID */
    public static String resolveSellerName(MinecraftServer server, UUID seller) {
        if (server == null || seller == null) return "?";
        try {
            var online = server.getPlayerList().getPlayer(seller);
            if (online != null) return online.getName().getString();
        } catch (Throwable ignored) {}
        // Used when the player is offline or the lookup throws, so a UUID such as 123e4567-e89b-…
        // is shown as 123e4567.
        return seller.toString().substring(0, 8);
    }

    /** ---------- Inventory Helpers (item-based) ---------- */

    public static boolean hasItem(ServerPlayer player, Item item, int amount) {
        // Because countItem never returns a negative number, an amount of zero or less is always
        // satisfied.
        return countItem(player, item) >= amount;
    }

    public static int countItem(ServerPlayer player, Item item) {
        if (player == null || item == null || item == net.minecraft.world.item.Items.AIR) return 0;
        int total = 0;
        Inventory inv = player.getInventory();
        // Walks every slot that getContainerSize reports, which can be more than the
        // INVENTORY_SIZE limit used by canFitItem and canFullyInsertInventory.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) total += s.getCount();
        }
        return total;
    }

    /**
     * Shrinks matching stacks in place, in slot order: with 10 requested, 4 in slot 0 and 9 in
     * slot 3, it takes 4, then 6, leaving 3. If the total is short, the stacks already shrunk stay
     * shrunk and the method returns false.
     */
    public static boolean removeItems(ServerPlayer player, Item item, int amount) {
        if (amount <= 0) return true;
        if (player == null || item == null || item == net.minecraft.world.item.Items.AIR) return false;
        Inventory inv = player.getInventory();
        int toRemove = amount;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(toRemove, s.getCount());
                s.shrink(take);
                toRemove -= take;
                if (toRemove <= 0) return true;
            }
        }
        return false;
    }

    /** ---------- Inventory Helpers (Diamond legacy wrappers) ---------- */

    public static boolean hasDiamonds(ServerPlayer p, int amount) {
        return hasItem(p, net.minecraft.world.item.Items.DIAMOND, amount);
    }

    public static int countDiamonds(ServerPlayer p) {
        return countItem(p, net.minecraft.world.item.Items.DIAMOND);
    }

    public static boolean removeDiamonds(ServerPlayer player, int amount) {
        return removeItems(player, net.minecraft.world.item.Items.DIAMOND, amount);
    }

    public static void insertIntoInventory(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return;
        // Inventory#add(ItemStack), sonst placeItemBackInInventory(ItemStack)
        try {
            Inventory inv = player.getInventory();
            // Inventory.add shrinks the passed stack by what it stores, and giveOrDrop depends on
            // that to find the leftover. If both reflective calls fail, the stack is left as it
            // was and no error is raised.
            Method m = inv.getClass().getMethod("add", ItemStack.class);
            m.invoke(inv, stack);
        } catch (Throwable ignored) {
            try {
                Inventory inv = player.getInventory();
                Method m = inv.getClass().getMethod("placeItemBackInInventory", ItemStack.class);
                m.invoke(inv, stack);
            } catch (Throwable ignored2) {}
        }
    }

    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return;

        // Inserting a copy means the caller's stack is changed only when dropping the leftover
        // fails.
        ItemStack copy = stack.copy();
        insertIntoInventory(player, copy);

        if (!copy.isEmpty()) {
            // Inventar voll → Items droppen
            var ent = player.drop(copy, false, net.minecraft.util.Prediction.SERVER_ONLY);
            // A null entity means nothing was dropped, so the original stack keeps the leftover
            // count. For example, if 40 of 64 fit, it is set to 24.
            if (ent == null) {
                // Drop hat nicht geklappt → Rest im Original vermerken
                stack.setCount(copy.getCount());
            }
        }
    }

    public static boolean canFitItem(ServerPlayer player, Item item, long amount) {
        if (amount <= 0) return true;
        if (player == null || item == null || item == net.minecraft.world.item.Items.AIR) return false;

        Inventory inv = player.getInventory();
        long cap = 0L;
        // Taking the minimum keeps the loop inside smaller containers. Armor and offhand slots lie
        // beyond INVENTORY_SIZE.
        final int maxSlots = Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize()); // Haupt-Inventar (ohne Rüstung/Offhand)
        // Clamping to at least 1 means each empty slot adds some capacity.
        final int stackMax = Math.max(1, new ItemStack(item).getMaxStackSize());

        for (int i = 0; i < maxSlots; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) {
                cap += stackMax;
            } else if (s.is(item)) {
                // For example, a slot holding 50 of an item that stacks to 64 adds 14 to the
                // capacity.
                int free = Math.max(0, Math.min(stackMax, s.getMaxStackSize()) - s.getCount());
                cap += free;
            }
            // The capacity only grows, so the method can return as soon as it reaches the amount.
            if (cap >= amount) return true; // Early exit
        }
        return cap >= amount;
    }

    public static boolean canFitDiamonds(ServerPlayer p, long amount) {
        return canFitItem(p, net.minecraft.world.item.Items.DIAMOND, amount);
    }

    /**
     * Simulates insertion without changing the inventory. Unlike canFitItem, a stack matches only
     * when both the item and its components are the same. An empty slot with 100 remaining and a
     * stack size of 64 leaves 36 remaining.
     */
    public static boolean canFullyInsertInventory(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return true;
        Inventory inv = player.getInventory();
        // Nur Hauptinventar (ohne Armor/Offhand)
        int maxSlots = Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize());
        int remaining = stack.getCount();
        int maxPerStack = stack.getMaxStackSize();
        for (int i = 0; i < maxSlots && remaining > 0; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur.isEmpty()) {
                remaining -= Math.min(remaining, maxPerStack);
            } else if (ItemStack.isSameItemSameComponents(cur, stack)) {
                int curMax = Math.min(cur.getMaxStackSize(), maxPerStack);
                int free = Math.max(0, curMax - cur.getCount());
                if (free > 0) remaining -= Math.min(remaining, free);
            }
        }
        return remaining <= 0;
    }

    /**
     * Auszahlungen bei Login (delegiert an beide States)
     */
    public static void deliverPendingOnLogin(ServerPlayer player) {
        if (player == null) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;

        // Both states are handled in the same way and share one timestamp, and expired entries are
        // pruned before pending items are delivered to the player.
        MarketBoardState st = MarketBoardState.getAnyOverworld(server);
        long now = System.currentTimeMillis();
        st.pruneExpired(now);
        st.deliverPending(player, now);

        MarketBoardPlusState pst = MarketBoardPlusState.getAnyOverworld(server);
        pst.pruneExpired(now);
        pst.deliverPending(player, now);
    }
}
