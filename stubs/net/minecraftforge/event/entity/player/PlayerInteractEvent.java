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
        private final InteractionHand hand;
        private final BlockPos pos;
        private final BlockHitResult hit;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
            this.player = player;
            this.hand = hand;
            this.pos = pos;
            this.hit = hit;
        }

        public Player getEntity() { return player; }

        public Level getLevel() { return player.level(); }

        public BlockPos getPos() { return pos; }

        public InteractionHand getHand() { return hand; }

        public BlockHitResult getHitVec() { return hit; }

        public void setCancellationResult(InteractionResult result) {}
    }
}
