// Stand-in for Minecraft's LocalPlayer (host stub, not Mojang code): the client's view of its logged-in server player,
// sharing that player's inventory (one process).
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.level(), serverPlayer.getName().getString(), serverPlayer.getUUID());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public Inventory getInventory() { return serverPlayer.getInventory(); }
}
