// Stand-in for Forge's PlayerEvent (host stub, not Forge code): the login event the host posts when a player joins.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class PlayerEvent {
    public static class PlayerLoggedInEvent {
        public static final EventBus<PlayerLoggedInEvent> BUS = new EventBus<>();
        private final Player player;

        public PlayerLoggedInEvent(Player player) { this.player = player; }

        public Player getEntity() { return player; }
    }
}
