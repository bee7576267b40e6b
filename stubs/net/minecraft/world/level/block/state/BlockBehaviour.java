// Stand-in for Minecraft's BlockBehaviour (host stub, not Mojang code): overridable block behaviour and block Properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.*;

public abstract class BlockBehaviour {
    protected final Identifier id;
    protected final boolean replaceable;
    protected BlockBehaviour(Properties p) { id = p.id.identifier(); replaceable = p.replaceable; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    // A block type's codec: stores the block's id and makes the block again through its constructor.
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.of((block, tag) -> tag.put("id", StringTag.valueOf(block.id.toString())),
                tag -> factory.apply(Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.parse(((StringTag) tag.get("id")).value())))));
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private boolean replaceable;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        /**
         * Both arguments are ignored, while Minecraft stores destroy time and explosion
         * resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) { return this; }
        /**
         * Nothing is recorded here, while Minecraft marks the block as not occluding.
         */
        public Properties noOcclusion() { return this; }
        /**
         * The reaction is ignored, while Minecraft stores it for pistons.
         */
        public Properties pushReaction(PushReaction reaction) { return this; }
    }
}
