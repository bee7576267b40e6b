// Stand-in for Forge's SimpleChannel (host stub, not Forge code): encodes each message to bytes, decodes it on the
// other side of this one-process game and runs its handler there (to-client only for the client's player).
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Unlike Forge's SimpleChannel, which writes each message to a network connection for the other
 * side to handle later, send here encodes, decodes and runs the registered handler at once within
 * the same call, and silently drops any message aimed at a player other than the local client.
 */
public class SimpleChannel {
    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, NetworkDirection direction) {
        return new MessageBuilder<>(type, direction);
    }

    @SuppressWarnings("unchecked")
    public void send(Object msg, PacketDistributor.PacketTarget target) {
        MessageBuilder<Object> m = (MessageBuilder<Object>) messages.get(msg.getClass());
        boolean toServer = target.kind() == PacketDistributor.SERVER;
        if (m == null || toServer != (m.direction == NetworkDirection.PLAY_TO_SERVER))
            throw new IllegalArgumentException("not registered for this direction: " + msg.getClass().getName());
        LocalPlayer client = Minecraft.getInstance().player;
        if (client == null || target.arg() instanceof ServerPlayer p && !p.getUUID().equals(client.getUUID())) return;
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        m.encoder.accept(msg, out);
        Object received = m.decoder.apply(new RegistryFriendlyByteBuf(out.toByteArray()));
        m.consumer.accept(received, new CustomPayloadEvent.Context(toServer ? client.serverPlayer : null));
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, RegistryFriendlyByteBuf> encoder;
        private Function<RegistryFriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        MessageBuilder(Class<M> type, NetworkDirection direction) {
            this.type = type;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, RegistryFriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<RegistryFriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) { this.consumer = consumer; return this; }

        public SimpleChannel add() {
            messages.put(type, this);
            return SimpleChannel.this;
        }
    }
}
