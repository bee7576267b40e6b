// Stand-in for Forge's PacketDistributor (host stub, not Forge code): names where a message goes (server, one player, all).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(), ALL = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget noArg() { return new PacketTarget(this, null); }

    public PacketTarget with(T arg) { return new PacketTarget(this, arg); }

    public record PacketTarget(PacketDistributor<?> kind, Object arg) {}
}
