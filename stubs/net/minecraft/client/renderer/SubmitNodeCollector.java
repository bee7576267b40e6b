// Stand-in for Minecraft's SubmitNodeCollector (host stub, not Mojang code): records what renderers submit, in order.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class SubmitNodeCollector {
    public final List<Node> submitted = new ArrayList<>();

    public record Node(String model, float[] pose, int light) {}
}
