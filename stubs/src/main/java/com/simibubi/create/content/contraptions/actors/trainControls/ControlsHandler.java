package com.simibubi.create.content.contraptions.actors.trainControls;

import net.minecraft.class_1297;
import net.minecraft.class_2338;

/** Stand-in for Create's ControlsHandler: the controls the local player holds, and their contraption. */
public final class ControlsHandler {
    private static class_2338 controlsPos;
    /**
     * Held strongly here, whereas Create's handler keeps the contraption behind a weak reference.
     */
    private static class_1297 contraption;

    private ControlsHandler() {
    }

    public static void startControlling(class_1297 entity, class_2338 pos) {
        contraption = entity;
        controlsPos = pos;
    }

    public static void stopControlling() {
        contraption = null;
        controlsPos = null;
    }

    public static class_2338 getControlsPos() {
        return controlsPos;
    }

    public static class_1297 getContraption() {
        return contraption;
    }
}
