package com.simibubi.create.foundation.blockEntity.renderer;

import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

/** Stand-in for Create's SafeBlockEntityRenderer: a renderer whose work is done in renderSafe. */
public abstract class SafeBlockEntityRenderer<T extends class_2586> implements class_827<T> {
    @Override
    public final void method_3569(T blockEntity, float partialTicks, class_4587 pose, class_4597 buffers, int light,
                                  int overlay) {
        // Calls renderSafe unconditionally; Create's version first skips invalid block entities.
        renderSafe(blockEntity, partialTicks, pose, buffers, light, overlay);
    }

    protected abstract void renderSafe(T blockEntity, float partialTicks, class_4587 pose, class_4597 buffers, int light,
                                       int overlay);
}
