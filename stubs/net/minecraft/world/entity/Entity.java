// Stand-in for Minecraft's Entity (host stub, not Mojang code): something in a level with a UUID and a name.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    protected Entity(Level level, UUID uuid) { this.level = level; this.uuid = uuid; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public abstract Component getName();
}
