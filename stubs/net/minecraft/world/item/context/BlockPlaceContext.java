// Stand-in for Minecraft's BlockPlaceContext (host stub, not Mojang code): who places which stack where, facing which way.
package net.minecraft.world.item.context;

import net.minecraft.core.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record BlockPlaceContext(Level getLevel, Player getPlayer, ItemStack getItemInHand, BlockPos getClickedPos, Direction getHorizontalDirection) {
}
