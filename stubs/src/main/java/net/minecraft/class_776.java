package net.minecraft;

import org.joml.Vector3f;

/** Stand-in for Minecraft's BlockRenderDispatcher: records each block drawn, with its pose. */
public final class class_776 {
    public void method_3353(class_2680 state, class_4587 pose, class_4597 buffers, int light, int overlay) {
        buffers.getBuffer(class_1921.method_23579()).record(state, pose, new Vector3f(1, 1, 1), light);
    }
}
