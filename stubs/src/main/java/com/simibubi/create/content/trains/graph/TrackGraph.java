package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;
import com.simibubi.create.foundation.utility.Couple;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_243;

/** Stand-in for Create's TrackGraph: nodes, the edges between them in both directions, and signal points. */
public final class TrackGraph {
    public final UUID id = UUID.randomUUID();
    private final Map<TrackNodeLocation, TrackNode> nodes = new HashMap<>();
    private final Map<TrackNode, Map<TrackNode, TrackEdge>> connections = new HashMap<>();
    private final Map<UUID, TrackEdgePoint> signals = new LinkedHashMap<>();

    public TrackNode locateNode(TrackNodeLocation location) {
        return nodes.get(location);
    }

    public TrackEdge getConnection(Couple<TrackNode> ends) {
        return getConnectionsFrom(ends.getFirst()).get(ends.getSecond());
    }

    public Map<TrackNode, TrackEdge> getConnectionsFrom(TrackNode node) {
        return connections.getOrDefault(node, Map.of());
    }

    /**
     * The type is ignored here and any point with that id is returned; Create's graph looks the id
     * up among points of the given type.
     */
    @SuppressWarnings("unchecked")
    public <T extends TrackEdgePoint> T getPoint(EdgePointType<T> type, UUID id) {
        return (T) signals.get(id);
    }

    public Iterable<TrackEdgePoint> getPoints() {
        return signals.values();
    }

    public TrackNode addNode(double x, double y, double z) {
        return nodes.computeIfAbsent(new TrackNodeLocation(new class_243(x, y, z)), TrackNode::new);
    }

    /** Lays track between two nodes, both directions, lying in one section until a boundary divides it. */
    public void connect(TrackNode first, TrackNode second, UUID group) {
        for (TrackEdge edge : new TrackEdge[]{new TrackEdge(first, second), new TrackEdge(second, first)}) {
            edge.getEdgeData().singleGroup = group;
            connections.computeIfAbsent(edge.node1, node -> new LinkedHashMap<>()).put(edge.node2, edge);
        }
    }

    /** Puts a point on the track from first to second, at a distance from first. */
    public void addPoint(TrackEdgePoint point, TrackNode first, TrackNode second, double position) {
        point.edgeLocation = Couple.create(first.getLocation(), second.getLocation());
        point.position = position;
        getConnection(Couple.create(first, second)).getEdgeData().getPoints().add(point);
        getConnection(Couple.create(second, first)).getEdgeData().getPoints().add(point);
        signals.put(point.id, point);
    }

    /**
     * Only signal boundaries are ticked; Create's graph ticks every edge point and passes a flag
     * for before or after trains move.
     */
    public void tickPoints() {
        for (TrackEdgePoint point : signals.values()) {
            if (point instanceof SignalBoundary boundary) {
                boundary.tickState(this);
            }
        }
    }
}
