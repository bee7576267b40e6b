// Stand-in for Forge's CustomPayloadEvent (host stub, not Forge code): the context a message handler gets (sender; work runs now).
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;

public class CustomPayloadEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public ServerPlayer getSender() { return sender; }


        /**
         * Ignores the flag here, unlike Forge, which records it.
         */
        public void setPacketHandled(boolean handled) {}
    }
}
