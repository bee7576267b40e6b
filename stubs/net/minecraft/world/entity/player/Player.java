// Stand-in for Minecraft's Player (host stub, not Mojang code): name, inventory, game mode and a printed chat log.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.*;

public class Player extends LivingEntity {
    public final List<String> chatLog = new ArrayList<>();
    private final String name;
    private final Inventory inventory = new Inventory();
    private GameType gameType = GameType.SURVIVAL;
    public Player(Level level, String name, UUID uuid) { super(level, uuid); this.name = name; }
    @Override public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public void setGameMode(GameType type) { gameType = type; }

    /**
     * Only records and prints the text, where a Minecraft server player sends it to the client.
     */
    public void sendSystemMessage(Component message) {
        chatLog.add(message.getString());
        System.out.println("[chat " + name + "] " + message.getString());
    }
}
