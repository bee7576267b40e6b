// Stand-in for Forge's PlayerInteractEvent (host stub, not Forge code): a cancellable right-click on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.Cancellable;

public class PlayerInteractEvent {
    public static class RightClickBlock extends Cancellable {
        public static final EventBus<RightClickBlock> BUS = new EventBus<>();
        private final Player player;
        private final BlockPos pos;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
            this.player = player;
            this.pos = pos;
        }

        public Player getEntity() { return player; }

        public Level getLevel() { return player.level(); }

        public BlockPos getPos() { return pos; }

        /**
         * The result is discarded, while Forge keeps it as the interaction's outcome when the
         * event is cancelled.
         */
        public void setCancellationResult(InteractionResult result) {}
    }
}
