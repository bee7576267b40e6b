// Stand-in for Minecraft's ServerPlayer (host stub, not Mojang code): a player on the server with an operator level.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.*;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(server.overworld(), name, uuid);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public PermissionSet permissions() { return LevelBasedPermissionSet.forLevel(PermissionLevel.byId(permissionLevel)); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, permissions()); }

    /**
     * Only logs and returns a new entity holding a copy; Minecraft's drop adds the entity to the
     * level and gives null for an empty stack.
     */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        System.out.println("[drop] " + getName().getString() + " dropped " + stack);
        return new ItemEntity(level(), stack.copy());
    }
}
