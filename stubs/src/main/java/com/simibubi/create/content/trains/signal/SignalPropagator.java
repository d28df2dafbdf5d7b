/*
 * Has only the chained-signal lookup, while Create's SignalPropagator also assigns sections to the
 * track when signals are added or removed.
 */
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.foundation.utility.Couple;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Create's SignalPropagator: finds the signals a train meets next. */
public final class SignalPropagator {
    private SignalPropagator() {
    }

    /**
     * The boundaries met first past the boundary on the given side, along every route without
     * reversing, each with the side it faces.
     */
    public static Map<UUID, Boolean> collectChainedSignals(TrackGraph graph, SignalBoundary boundary, boolean side) {
        Map<UUID, Boolean> found = new LinkedHashMap<>();
        TrackNode first = graph.locateNode(boundary.edgeLocation.getFirst());
        TrackNode second = graph.locateNode(boundary.edgeLocation.getSecond());
        TrackEdge start = first == null || second == null ? null
                : graph.getConnection(side ? Couple.create(first, second) : Couple.create(second, first));
        if (start == null) {
            return found;
        }
        record Step(TrackEdge edge, double from) {
        }
        Deque<Step> queue = new ArrayDeque<>();
        Set<TrackEdge> visited = new HashSet<>();
        queue.add(new Step(start, boundary.getLocationOn(start)));
        visited.add(start);
        while (!queue.isEmpty()) {
            Step step = queue.poll();
            SignalBoundary next = null;
            for (TrackEdgePoint point : step.edge().getEdgeData().getPoints()) {
                if (point instanceof SignalBoundary candidate && candidate != boundary
                        && candidate.getLocationOn(step.edge()) > step.from()
                        && (next == null || candidate.getLocationOn(step.edge()) < next.getLocationOn(step.edge()))) {
                    next = candidate;
                }
            }
            if (next != null) {
                found.put(next.id, !next.isPrimary(step.edge().node1));
                continue;
            }
            for (TrackEdge onward : graph.getConnectionsFrom(step.edge().node2).values()) {
                if (onward.node2 != step.edge().node1 && step.edge().canTravelTo(onward) && visited.add(onward)) {
                    queue.add(new Step(onward, -1));
                }
            }
        }
        return found;
    }
}
