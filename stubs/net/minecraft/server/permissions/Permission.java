// Stand-in for Minecraft's Permission (host stub, not Mojang code): a permission granted from an operator level up.
package net.minecraft.server.permissions;

public record Permission(PermissionLevel level) {
}
