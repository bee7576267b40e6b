// Stand-in for Minecraft's Level (host stub, not Mojang code): a world held as a map of block states plus block entities.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public final List<String> playedSounds = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private long gameTime;
    protected Level(ResourceKey<Level> dimension) { this.dimension = dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return false; }
    @Override public MinecraftServer getServer() { return null; }
    /**
     * The build range is fixed at -64 through 319 for every dimension here, while Minecraft takes
     * it from the dimension type.
     */
    public int getMinY() { return -64; }
    public int getHeight() { return 384; }
    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * The flags are ignored, so no neighbour updates or client notifications happen, unlike
     * Minecraft.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinY() || pos.getY() >= getMinY() + getHeight() || getBlockState(pos).equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        blockEntities.remove(pos);
        BlockEntity be = state.getBlock() instanceof EntityBlock eb ? eb.newBlockEntity(pos, state) : null;
        if (be != null) {
            be.setLevel(this);
            blockEntities.put(pos, be);
        }
        return true;
    }

    public void copyBlocksFrom(Level other) { other.blocks.forEach((p, s) -> setBlock(p, s, 3)); }
    @Override public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /**
     * This stub only records and prints the sound id, while Minecraft plays the sound for nearby
     * players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound.location().toString());
        System.out.println("[sound] " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }
}
