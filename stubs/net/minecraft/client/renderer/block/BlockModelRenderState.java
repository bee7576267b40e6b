// Stand-in for Minecraft's BlockModelRenderState (host stub, not Mojang code): a resolved block model that submits itself
// with the current pose.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public class BlockModelRenderState {
    String model;

    public boolean isEmpty() { return model == null; }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        collector.submitted.add(new SubmitNodeCollector.Node(model, poseStack.last().pose(), light));
    }
}
