package com.simibubi.create.content.trains.track;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

/**
 * Stand-in for Create's TrackTargetingBlockItem (how signals are placed along a track): once a
 * point on a track is selected, the block can be placed only within reach of it.
 */
public class TrackTargetingBlockItem extends class_1747 {
    private class_2338 selectedPos;
    private boolean selectedCurve;

    public TrackTargetingBlockItem(class_2248 block, class_1792.class_1793 properties) {
        super(block, properties);
    }

    /** The player selects a point on straight or curved track. */
    public void select(class_2338 pos, boolean curve) {
        selectedPos = pos;
        selectedCurve = curve;
    }

    public class_1269 useOn(class_1838 context) {
        if (selectedPos == null) {
            return class_1269.field_5811;
        }
        class_2338 target = context.method_8037();
        double dx = target.x() - selectedPos.x();
        double dy = target.y() - selectedPos.y();
        double dz = target.z() - selectedPos.z();
        double maxDistance = selectedCurve ? 80.0 : 16.0;
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDistance) {
            return class_1269.field_5814;
        }
        selectedPos = null;
        return class_1269.field_5812;
    }
}
