package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for Minecraft's VertexConsumer: records each model or block drawn into it. */
public class class_4588 {
    /** What was drawn (a block state or a partial model), where, at which scale and light. */
    public record Draw(Object model, Matrix4f pose, Vector3f scale, int light) {
    }

    public final List<Draw> draws = new ArrayList<>();

    public void record(Object model, class_4587 pose, Vector3f scale, int light) {
        draws.add(new Draw(model, pose.pose(), scale, light));
    }
}
