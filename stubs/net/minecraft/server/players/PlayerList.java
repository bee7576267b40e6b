// Stand-in for Minecraft's PlayerList (host stub, not Mojang code): the players online.
package net.minecraft.server.players;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null); }
    /**
     * Matches names case-sensitively, unlike Minecraft's getPlayerByName, which ignores case.
     */
    public ServerPlayer getPlayerByName(String name) { return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null); }
    public void placeNewPlayer(ServerPlayer player) { players.add(player); }
    public void remove(ServerPlayer player) { players.remove(player); }
}
