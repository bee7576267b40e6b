// Stand-in for Minecraft's PermissionSet (host stub, not Mojang code): what a player or command source may do.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
