// Stand-in for Minecraft's ItemEntity (host stub, not Mojang code): a dropped stack.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    public ItemEntity(Level level, ItemStack stack) { super(level, UUID.randomUUID()); this.stack = stack; }
    @Override public Component getName() { return stack.getHoverName(); }
}
