package com.simibubi.create.content.trains.graph;

import net.minecraft.class_243;

/** Stand-in for Create's TrackEdge: a straight piece of track from node1 to node2. */
public final class TrackEdge {
    public final TrackNode node1;
    public final TrackNode node2;
    private final EdgeData edgeData;

    public TrackEdge(TrackNode node1, TrackNode node2) {
        this.node1 = node1;
        this.node2 = node2;
        this.edgeData = new EdgeData(this);
    }

    public double getLength() {
        return node1.getLocation().getLocation().method_1022(node2.getLocation().getLocation());
    }

    public boolean isInterDimensional() {
        return false;
    }

    /** A train on this edge may go on to the next one without reversing. */
    public boolean canTravelTo(TrackEdge next) {
        return direction().dot(next.direction()) > 0;
    }

    public EdgeData getEdgeData() {
        return edgeData;
    }

    private class_243 direction() {
        return node1.getLocation().getLocation().method_1035(node2.getLocation().getLocation()).method_1029();
    }
}
