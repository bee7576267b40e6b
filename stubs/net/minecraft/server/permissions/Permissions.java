// Stand-in for Minecraft's Permissions (host stub, not Mojang code): the named command permissions.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission(PermissionLevel.GAMEMASTERS);
}
