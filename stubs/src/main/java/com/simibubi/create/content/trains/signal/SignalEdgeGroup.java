package com.simibubi.create.content.trains.signal;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Stand-in for Create's SignalEdgeGroup: a section of track, with the trains in it and its reservation. */
public final class SignalEdgeGroup {
    public final UUID id;
    public final Set<UUID> trains = new HashSet<>();
    public SignalBoundary reserved;

    public SignalEdgeGroup(UUID id) {
        this.id = id;
    }

    public boolean isOccupiedUnless(SignalBoundary boundary) {
        return !trains.isEmpty() || reserved != null && reserved != boundary;
    }
}
