// Stand-in for Forge's ChannelBuilder (host stub, not Forge code): builds a SimpleChannel.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    /**
     * Ignores name and version, which Forge uses to match channels.
     */
    public static ChannelBuilder named(Identifier name) { return new ChannelBuilder(); }

    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    public SimpleChannel simpleChannel() { return new SimpleChannel(); }
}
