package com.simibubi.create.content.trains.signal;

import com.jozufozu.flywheel.core.PartialModel;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.foundation.render.CachedBufferer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/** Stand-in for Create's SignalRenderer: draws the lamp of the state the signal shows. */
public class SignalRenderer implements class_827<SignalBlockEntity> {
    public SignalRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(SignalBlockEntity blockEntity, float partialTicks, class_4587 pose, class_4597 buffers,
                            int light, int overlay) {
        renderSafe(blockEntity, partialTicks, pose, buffers, light, overlay);
    }

    protected void renderSafe(SignalBlockEntity blockEntity, float partialTicks, class_4587 pose, class_4597 buffers,
                              int light, int overlay) {
        SignalBlockEntity.SignalState state = blockEntity.getState();
        PartialModel lamp = state == SignalBlockEntity.SignalState.GREEN ? AllPartialModels.SIGNAL_WHITE
                : state == SignalBlockEntity.SignalState.YELLOW ? AllPartialModels.SIGNAL_YELLOW : AllPartialModels.SIGNAL_RED;
        CachedBufferer.partial(lamp, blockEntity.method_11010()).light(light)
                .renderInto(pose, buffers.getBuffer(class_1921.method_23579()));
    }
}
