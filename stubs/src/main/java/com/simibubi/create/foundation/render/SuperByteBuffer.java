package com.simibubi.create.foundation.render;

import org.joml.Vector3f;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

/** Stand-in for Create's SuperByteBuffer: a model with its scale and light, recorded where it is drawn. */
public final class SuperByteBuffer {
    private final Object model;
    private final Vector3f scale = new Vector3f(1, 1, 1);
    private int light;

    public SuperByteBuffer(Object model) {
        this.model = model;
    }

    public SuperByteBuffer scale(float x, float y, float z) {
        scale.mul(x, y, z);
        return this;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public void renderInto(class_4587 pose, class_4588 buffer) {
        buffer.record(model, pose, new Vector3f(scale), light);
    }
}
