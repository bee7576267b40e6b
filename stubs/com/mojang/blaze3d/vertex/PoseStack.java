// Stand-in for Minecraft's PoseStack (host stub, not Mojang code): a stack of 4x4 row-major matrices; translations and
// rotations multiply onto the top one.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;

public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1})); }

    public void pushPose() { stack.push(new Pose(last().m)); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public boolean isEmpty() { return stack.size() == 1; }

    public void translate(double x, double y, double z) {
        last().mul(new float[] {1, 0, 0, (float) x, 0, 1, 0, (float) y, 0, 0, 1, (float) z, 0, 0, 0, 1});
    }

    public void rotateDegrees(Axis a, float degrees) {
        float r = (float) Math.toRadians(degrees), c = (float) Math.cos(r), s = (float) Math.sin(r), t = 1 - c;
        last().mul(new float[] {
            t * a.x * a.x + c, t * a.x * a.y - s * a.z, t * a.x * a.z + s * a.y, 0,
            t * a.x * a.y + s * a.z, t * a.y * a.y + c, t * a.y * a.z - s * a.x, 0,
            t * a.x * a.z - s * a.y, t * a.y * a.z + s * a.x, t * a.z * a.z + c, 0,
            0, 0, 0, 1});
    }

    public static final class Pose {
        private final float[] m;

        Pose(float[] m) { this.m = m.clone(); }

        /**
         * Gives a copy of the array in this stub, so edits never reach the stack; Minecraft's
         * Pose.pose() returns its live Matrix4f.
         */
        public float[] pose() { return m.clone(); }

        void mul(float[] b) {
            float[] a = m.clone();
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++)
                    m[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j] + a[i * 4 + 3] * b[12 + j];
        }
    }
}
