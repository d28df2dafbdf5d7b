package com.simibubi.create.foundation.render;

import com.jozufozu.flywheel.core.PartialModel;

import net.minecraft.class_2680;

/** Stand-in for Create's CachedBufferer: a buffer for a partial model. */
public final class CachedBufferer {
    private CachedBufferer() {
    }

    public static SuperByteBuffer partial(PartialModel model, class_2680 state) {
        return new SuperByteBuffer(model);
    }
}
