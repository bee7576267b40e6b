// Stand-in for Minecraft's MinecraftServer (host stub, not Mojang code): world folder, overworld, players and commands.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.*;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    public int tickCount;
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ServerLevel overworld() { return overworld; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    /**
     * Runs the task at once on the calling thread; Minecraft queues it unless already on the
     * server thread.
     */
    public void execute(Runnable task) { task.run(); }
    public void saveEverything() { overworld.getDataStorage().saveAndJoin(); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, LevelBasedPermissionSet.forLevel(PermissionLevel.OWNERS));
    }
}
