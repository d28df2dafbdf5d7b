package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for Create's EdgeData: the points on an edge and the sections they divide it into. */
public final class EdgeData {
    private final TrackEdge edge;
    private final List<TrackEdgePoint> points = new ArrayList<>();
    /** The section of an edge without boundaries. */
    public UUID singleGroup;

    EdgeData(TrackEdge edge) {
        this.edge = edge;
    }

    public List<TrackEdgePoint> getPoints() {
        return points;
    }

    /**
     * The section at a distance from node1: past the nearest boundary behind it, or before the
     * nearest boundary ahead of it.
     */
    public UUID getGroupAtPosition(TrackGraph graph, double position) {
        SignalBoundary behind = null;
        SignalBoundary ahead = null;
        for (TrackEdgePoint point : points) {
            if (point instanceof SignalBoundary boundary) {
                double at = boundary.getLocationOn(edge);
                if (at <= position && (behind == null || at > behind.getLocationOn(edge))) {
                    behind = boundary;
                } else if (at > position && (ahead == null || at < ahead.getLocationOn(edge))) {
                    ahead = boundary;
                }
            }
        }
        if (behind != null) {
            return behind.groups.get(!behind.isPrimary(edge.node1));
        }
        return ahead != null ? ahead.groups.get(!ahead.isPrimary(edge.node2)) : singleGroup;
    }
}
