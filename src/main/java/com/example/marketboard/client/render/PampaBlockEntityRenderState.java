/*
 * Render data for the animated board part: a block model state, plus a tilt in degrees about an
 * axis through a pivot point.
 */
package com.example.marketboard.client.render;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.phys.Vec3;

public class PampaBlockEntityRenderState extends BlockEntityRenderState {
    public final BlockModelRenderState blockModel = new BlockModelRenderState();
    public float tiltDegrees;
    public Vec3 pivot;
    public Vec3 axis;
}
