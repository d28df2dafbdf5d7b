package com.simibubi.create.content.trains.signal;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.foundation.utility.Couple;

import java.util.UUID;

/** Stand-in for Create's TrackEdgePoint: a point at a distance from the first node of its edge. */
public abstract class TrackEdgePoint {
    public UUID id = UUID.randomUUID();
    public Couple<TrackNodeLocation> edgeLocation;
    public double position;

    /** The second node of the edge location is the primary one. */
    public boolean isPrimary(TrackNode node) {
        return edgeLocation.getSecond().equals(node.getLocation());
    }

    public double getLocationOn(TrackEdge edge) {
        return isPrimary(edge.node1) ? edge.getLength() - position : position;
    }
}
