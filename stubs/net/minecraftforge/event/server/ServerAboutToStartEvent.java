// Stand-in for Forge's ServerAboutToStartEvent (host stub, not Forge code): posted before the server loads any saved data.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class ServerAboutToStartEvent {
    public static final EventBus<ServerAboutToStartEvent> BUS = new EventBus<>();
    private final MinecraftServer server;

    public ServerAboutToStartEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
