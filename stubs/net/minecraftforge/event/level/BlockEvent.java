// Stand-in for Forge's BlockEvent (host stub, not Forge code): a cancellable block break by a player.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.Cancellable;

public class BlockEvent {
    public static class BreakEvent extends Cancellable {
        public static final EventBus<BreakEvent> BUS = new EventBus<>();
        private final Level level;
        private final BlockPos pos;
        private final BlockState state;
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.player = player;
        }

        public LevelAccessor getLevel() { return level; }

        public BlockPos getPos() { return pos; }

        public BlockState getState() { return state; }

        public Player getPlayer() { return player; }
    }
}
