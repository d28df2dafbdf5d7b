/*
 * Holds only the signal lamp models; Create's real class defines models for many other blocks.
 */
package com.simibubi.create;

import com.jozufozu.flywheel.core.PartialModel;

import net.minecraft.class_2960;

/** Stand-in for Create's AllPartialModels: the signal lamp models. */
public final class AllPartialModels {
    public static final PartialModel SIGNAL_PANEL = block("track_signal/panel");
    public static final PartialModel SIGNAL_WHITE_CUBE = block("track_signal/white_cube");
    public static final PartialModel SIGNAL_RED = block("track_signal/red_tube");
    public static final PartialModel SIGNAL_YELLOW = block("track_signal/yellow_tube");
    public static final PartialModel SIGNAL_WHITE = block("track_signal/white_tube");
    public static final PartialModel SIGNAL_RED_GLOW = block("track_signal/red_glow");
    public static final PartialModel SIGNAL_YELLOW_GLOW = block("track_signal/yellow_glow");
    public static final PartialModel SIGNAL_WHITE_GLOW = block("track_signal/white_glow");

    private AllPartialModels() {
    }

    private static PartialModel block(String path) {
        return new PartialModel(new class_2960("create", "block/" + path));
    }
}
