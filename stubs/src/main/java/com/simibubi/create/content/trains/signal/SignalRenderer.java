package com.simibubi.create.content.trains.signal;

import com.jozufozu.flywheel.core.PartialModel;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;
import com.simibubi.create.foundation.render.CachedBufferer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;

/** Stand-in for Create's SignalRenderer: draws the lamp of the state the signal shows. */
public class SignalRenderer extends SafeBlockEntityRenderer<SignalBlockEntity> {
    public SignalRenderer(class_5614.class_5615 context) {
    }

    @Override
    protected void renderSafe(SignalBlockEntity blockEntity, float partialTicks, class_4587 pose, class_4597 buffers,
                              int light, int overlay) {
        SignalBlockEntity.SignalState state = blockEntity.getState();
        // An INVALID signal shows a steady red lamp here; Create picks the lamp by render time
        // through isRedLight, so an invalid signal blinks.
        PartialModel lamp = state == SignalBlockEntity.SignalState.GREEN ? AllPartialModels.SIGNAL_WHITE
                : state == SignalBlockEntity.SignalState.YELLOW ? AllPartialModels.SIGNAL_YELLOW : AllPartialModels.SIGNAL_RED;
        CachedBufferer.partial(lamp, blockEntity.method_11010()).light(light)
                .renderInto(pose, buffers.getBuffer(class_1921.method_23579()));
    }
}
