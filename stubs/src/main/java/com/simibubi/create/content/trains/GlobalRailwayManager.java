package com.simibubi.create.content.trains;

import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;

/** Stand-in for Create's GlobalRailwayManager: the track graphs and the sections between signals. */
public final class GlobalRailwayManager {
    public final Map<UUID, TrackGraph> trackNetworks = new LinkedHashMap<>();
    public final Map<UUID, SignalEdgeGroup> signalEdgeGroups = new LinkedHashMap<>();

    /** A railway tick: each graph's signal boundaries, then the level's block entities. */
    public void tick(class_1937 level) {
        for (TrackGraph graph : trackNetworks.values()) {
            graph.tickPoints();
        }
        level.tick();
    }
}
