package com.simibubi.create.content.redstone.nixieTube;

import com.jozufozu.flywheel.core.PartialModel;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;
import com.simibubi.create.foundation.render.CachedBufferer;

import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;

/**
 * Stand-in for Create's NixieTubeRenderer. A tube showing a signal draws a panel, then an upper lamp
 * (red) and a lower lamp (green or yellow), each lit one from a mask, a glow and a tube model.
 */
public class NixieTubeRenderer extends SafeBlockEntityRenderer<NixieTubeBlockEntity> {
    public NixieTubeRenderer(class_5614.class_5615 context) {
    }

    /** Only the signal display is stood in; a tube without a signal shows nothing. */
    @Override
    protected void renderSafe(NixieTubeBlockEntity blockEntity, float partialTicks, class_4587 pose, class_4597 buffers,
                              int light, int overlay) {
        if (blockEntity.signalState != null) {
            renderAsSignal(blockEntity, partialTicks, pose, buffers, light, overlay);
        }
    }

    protected void renderAsSignal(NixieTubeBlockEntity blockEntity, float partialTicks, class_4587 pose,
                                  class_4597 buffers, int light, int overlay) {
        class_2680 state = blockEntity.method_11010();
        SignalBlockEntity.SignalState signal = blockEntity.signalState;
        float renderTime = blockEntity.method_10997() == null ? partialTicks
                : blockEntity.method_10997().method_8510() + partialTicks;
        // The tube's facing is never applied to the pose here, and all models share one render
        // type. Create's renderer first turns the pose to the tube's facing and face, and draws
        // glows in their own render types.
        class_4588 buffer = buffers.getBuffer(class_1921.method_23579());
        CachedBufferer.partial(AllPartialModels.SIGNAL_PANEL, state).light(light).renderInto(pose, buffer);

        for (boolean upper : new boolean[]{true, false}) {
            boolean yellow = !upper && signal.isYellowLight(renderTime);
            boolean lit = upper ? signal.isRedLight(renderTime) : signal.isGreenLight(renderTime) || yellow;
            if (!lit) {
                continue;
            }
            PartialModel glow = upper ? AllPartialModels.SIGNAL_RED_GLOW
                    : yellow ? AllPartialModels.SIGNAL_YELLOW_GLOW : AllPartialModels.SIGNAL_WHITE_GLOW;
            PartialModel tube = upper ? AllPartialModels.SIGNAL_RED
                    : yellow ? AllPartialModels.SIGNAL_YELLOW : AllPartialModels.SIGNAL_WHITE;
            pose.method_22903();
            pose.method_22904(0.5, upper ? 0.75 : 0.25, 0.5);
            CachedBufferer.partial(AllPartialModels.SIGNAL_WHITE_CUBE, state).scale(1.5f, 1.5f, 1).light(0xF000F0)
                    .renderInto(pose, buffer);
            CachedBufferer.partial(glow, state).scale(2.5f, 2.5f, 2).light(0xF000F0).renderInto(pose, buffer);
            CachedBufferer.partial(tube, state).light(0xF000F0).renderInto(pose, buffer);
            pose.method_22909();
        }
    }
}
