/*
 * Draws a block entity's model tilted about a hinge line on its bottom face, with the tilt angle
 * driven by world time. extractRenderState runs first and fills a render state with the resolved
 * model, the current tilt, and the hinge pivot and axis turned to match the block's horizontal
 * facing. submit then reads only that state to apply the rotation and queue the model. computeTilt
 * maps a position in a 110-tick cycle to degrees through a chain of linear segments.
 */
package com.example.marketboard.client.render;

import com.example.marketboard.block.entity.PampaBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders the block's model tilted around a pivot axis that follows the block's facing.
 *
 * <p>The tilt is computed in {@code extractRenderState} from {@code level.getGameTime()} and
 * {@code partialTicks}, following a fixed repeating cycle.
 */
public class PampaBlockEntityRenderer implements BlockEntityRenderer<PampaBlockEntity, PampaBlockEntityRenderState> {

    private static final BlockDisplayContext DISPLAY_CONTEXT = BlockDisplayContext.create();

    // Pivot and axis for a south-facing block; rotated by the facing at extraction time.
    private static final Vec3 BASE_PIVOT = new Vec3(14.0 / 16.0, 0.0, 8.0 / 16.0);
    /**
     * For a south-facing block the hinge line runs along z through x=14/16 on the bottom face. For
     * other facings this constant is turned by quarter turns.
     */
    private static final Vec3 BASE_AXIS = new Vec3(0.0, 0.0, 1.0); // south
    /**
     * Quarter turns are taken about the block's centre, so the pivot stays inside the unit cube.
     */
    private static final Vec3 ROTATION_CENTER = new Vec3(0.5, 0.5, 0.5);

    private final BlockModelResolver blockModelResolver;

    public PampaBlockEntityRenderer(final BlockEntityRendererProvider.Context context) {
        this.blockModelResolver = context.blockModelResolver();
    }

    @Override public PampaBlockEntityRenderState createRenderState() {
        return new PampaBlockEntityRenderState();
    }

    @Override public void extractRenderState(final PampaBlockEntity blockEntity, final PampaBlockEntityRenderState state, final float partialTicks, final Vec3 cameraPosition, final ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The default implementation fills the shared state fields, including the lightCoords that
        // submit reads.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);

        this.blockModelResolver.update(state.blockModel, blockEntity.getBlockState(), DISPLAY_CONTEXT);

        // With no level the time counts as 0, so the tilt then depends only on partialTicks.
        final long gameTime = blockEntity.getLevel() != null ? blockEntity.getLevel().getGameTime() : 0L;
        // The argument lies in [0, 110) because gameTime % 110 is at most 109 and partialTicks is
        // below 1.
        state.tiltDegrees = computeTilt(gameTime % 110L + partialTicks);

        // Blocks without a FACING property are treated as facing south and render with the base
        // pivot and axis.
        final Direction facing = blockEntity.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING) ? blockEntity.getBlockState().getValue(HorizontalDirectionalBlock.FACING) : Direction.SOUTH;

        // Each step is a quarter turn in rotateHorizontal's direction. Mapping (x,z) to (-z,x)
        // once turns the south axis (0,0,1) into (-1,0,0).
        final int quarterTurns = switch (facing) {
            case SOUTH -> 0;
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> 0;
        };

        // Example for WEST: the pivot offset from the centre is (0.375,-0.5,0), which turns to
        // (0,-0.5,0.375), giving the pivot (0.5,0,0.875).
        state.pivot = rotateAroundCenter(BASE_PIVOT, quarterTurns);
        state.axis = rotateHorizontal(BASE_AXIS, quarterTurns);
    }

    @Override
    public void submit(final PampaBlockEntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector submitNodeCollector, final CameraRenderState camera) {
        // An empty model has nothing to draw, so nothing is pushed or submitted.
        if (state.blockModel.isEmpty()) return;

        // The translate-rotate-translate sequence turns the model about the pivot instead of the
        // block origin. pushPose and popPose keep it from leaking into later renders.
        poseStack.pushPose();
        // Rotate around the pivot along the axis, by the negated tilt.
        poseStack.translate(state.pivot.x, state.pivot.y, state.pivot.z);
        poseStack.rotateDegrees(axisFor(state.axis), -state.tiltDegrees);
        poseStack.translate(-state.pivot.x, -state.pivot.y, -state.pivot.z);
        state.blockModel.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);

        poseStack.popPose();
    }

    /**
     * Picks the unit axis whose component is above 0.5 in magnitude, checking x before z. If
     * neither qualifies it falls back to ZP.
     */
    private static Axis axisFor(final Vec3 axis) {
        if (axis.x > 0.5) return Axis.XP;
        if (axis.x < -0.5) return Axis.XN;
        if (axis.z > 0.5) return Axis.ZP;
        if (axis.z < -0.5) return Axis.ZN;
        return Axis.ZP;
    }

    // Rotates a point around the center of the block by {@code quarterTurns} horizontal quarter turns.
    private static Vec3 rotateAroundCenter(final Vec3 point, final int quarterTurns) {
        final Vec3 translated = point.subtract(ROTATION_CENTER);
        final Vec3 rotated = rotateHorizontal(translated, quarterTurns);

        return rotated.add(ROTATION_CENTER);
    }

    /**
     * floorMod maps negative or large turn counts into 0..3, so -1 acts as 3. Case 0 returns the
     * input unchanged, and y is never altered.
     */
    private static Vec3 rotateHorizontal(final Vec3 vec, final int quarterTurns) {
        return switch (Math.floorMod(quarterTurns, 4)) {
            case 1 -> new Vec3(-vec.z, vec.y, vec.x);
            case 2 -> new Vec3(-vec.x, vec.y, -vec.z);
            case 3 -> new Vec3(vec.z, vec.y, -vec.x);
            default -> vec;
        };
    }


    // 110-tick cycle: lean in to 25°, hold, then step back to upright in 5° steps.
    private static float computeTilt(final float animationTicks) {
        final float useTicks = 110f;
        final float leanIn = 2f;
        final float hold = 36f;
        final float leanOut = 2f;

        // Segments: [0,2) eases 0 to 12, [2,4) eases 12 to 25, [4,40) holds 25, then five 2-tick
        // segments step 25 down to 0 by 50. The board is upright from 50 to 110.
        final float t = animationTicks % useTicks;

        if (t < leanIn) return lerp(t / leanIn, 0f, 12f);
        if (t < leanIn * 2f) return lerp((t - leanIn) / leanIn, 12f, 25f);
        if (t < leanIn * 2f + hold) return 25f;
        // Example: t=41 gives delta (41-40)/2=0.5, and lerp(0.5,25,20) returns 22.5 degrees.
        if (t < leanIn * 2f + hold + leanOut) return lerp((t - leanIn * 2f - hold) / leanOut, 25f, 20f);
        if (t < leanIn * 2f + hold + leanOut * 2f) return lerp((t - leanIn * 2f - hold - leanOut) / leanOut, 20f, 15f);
        if (t < leanIn * 2f + hold + leanOut * 3f) return lerp((t - leanIn * 2f - hold - leanOut * 2f) / leanOut, 15f, 10f);
        if (t < leanIn * 2f + hold + leanOut * 4f) return lerp((t - leanIn * 2f - hold - leanOut * 3f) / leanOut, 10f, 5f);
        if (t < leanIn * 2f + hold + leanOut * 5f) return lerp((t - leanIn * 2f - hold - leanOut * 4f) / leanOut, 5f, 0f);
        // Reached for t in [50, 110), where the model sits upright.
        return 0f;
    }

    /**
     * Delta is expected in [0,1). At delta 0 it returns start exactly.
     */
    private static float lerp(final float delta, final float start, final float end) {
        return start + (end - start) * delta;
    }
}
