package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;

/** Stand-in for Create's EdgePointType. */
public final class EdgePointType<T extends TrackEdgePoint> {
    /**
     * Only the signal type exists; Create also registers station and observer types.
     */
    public static final EdgePointType<SignalBoundary> SIGNAL = new EdgePointType<>();
}
