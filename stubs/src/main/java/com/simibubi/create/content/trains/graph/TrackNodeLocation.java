package com.simibubi.create.content.trains.graph;

import net.minecraft.class_243;

/** Stand-in for Create's TrackNodeLocation: where a node sits. */
public final class TrackNodeLocation {
    private final class_243 location;

    public TrackNodeLocation(class_243 location) {
        this.location = location;
    }

    public class_243 getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        // Compares position only; Create's version also compares dimension.
        return other instanceof TrackNodeLocation node && node.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }
}
