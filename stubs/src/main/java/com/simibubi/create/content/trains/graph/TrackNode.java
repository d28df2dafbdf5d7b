/*
 * Keeps only a location, while Create's TrackNode also carries a network id and a normal.
 */
package com.simibubi.create.content.trains.graph;

/** Stand-in for Create's TrackNode. */
public final class TrackNode {
    private final TrackNodeLocation location;

    public TrackNode(TrackNodeLocation location) {
        this.location = location;
    }

    public TrackNodeLocation getLocation() {
        return location;
    }
}
