// Stand-in for Forge's TickEvent (host stub, not Forge code): the server tick event the host posts after each tick.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class TickEvent {
    public static class ServerTickEvent {
        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}
