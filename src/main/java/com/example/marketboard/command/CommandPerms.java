package com.example.marketboard.command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

public final class CommandPerms {
    private CommandPerms() {}

    /** True when the source holds the given OP level (the server console holds every level). */
    public static boolean hasLevel(CommandSourceStack src, int level) {
        // A null source holds no level.
        if (src == null) return false;
        PermissionSet perms = src.permissions();
        // Compares the level's id directly, e.g. id 3 passes checks for levels 0 through 3.
        if (perms instanceof LevelBasedPermissionSet lbps) return lbps.level().id() >= level;
        // Other implementations: GAMEMASTER = OP2
        return level <= 2 && perms != null && perms.hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }
}
