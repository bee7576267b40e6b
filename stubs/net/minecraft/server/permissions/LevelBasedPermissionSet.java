// Stand-in for Minecraft's LevelBasedPermissionSet (host stub, not Mojang code): permissions given by an operator level.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
    public static LevelBasedPermissionSet forLevel(PermissionLevel level) { return new LevelBasedPermissionSet(level); }
    @Override public boolean hasPermission(Permission permission) { return level.id() >= permission.level().id(); }
}
