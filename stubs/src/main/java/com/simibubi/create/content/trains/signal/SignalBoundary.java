package com.simibubi.create.content.trains.signal;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.DimensionPalette;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.foundation.utility.Couple;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2586;

/**
 * Stand-in for Create's SignalBoundary: a signal point between two sections. For each side, the
 * signal blocks facing it (value: powered), its type, the state it shows and the section past it.
 */
public class SignalBoundary extends TrackEdgePoint {
    public Couple<Map<class_2338, Boolean>> blockEntities = Couple.create(HashMap::new);
    public Couple<SignalBlock.SignalType> types =
            Couple.create(SignalBlock.SignalType.ENTRY_SIGNAL, SignalBlock.SignalType.ENTRY_SIGNAL);
    public Couple<SignalBlockEntity.SignalState> cachedStates =
            Couple.create(SignalBlockEntity.SignalState.INVALID, SignalBlockEntity.SignalState.INVALID);
    public Couple<Boolean> sidesToUpdate = Couple.create(true, true);
    public Couple<UUID> groups = Couple.create(null, null);

    public void blockEntityAdded(class_2586 blockEntity, boolean side) {
        blockEntities.get(side).put(blockEntity.method_11016(), false);
        sidesToUpdate.set(side, true);
    }

    /** Toggles the type of the side that holds this signal block. */
    public void cycleSignalType(class_2338 pos) {
        boolean side = blockEntities.get(true).containsKey(pos);
        types.set(side, types.get(side) == SignalBlock.SignalType.ENTRY_SIGNAL
                ? SignalBlock.SignalType.CROSS_SIGNAL : SignalBlock.SignalType.ENTRY_SIGNAL);
        sidesToUpdate.set(side, true);
    }

    public boolean isForcedRed(boolean side) {
        return blockEntities.get(side).containsValue(true);
    }

    public void tickState(TrackGraph graph) {
        for (boolean side : new boolean[]{true, false}) {
            SignalBlockEntity.SignalState state;
            // An empty side becomes INVALID here, and a side with no group found counts as free;
            // Create leaves an empty side's state unchanged and marks a side INVALID when its
            // group is missing or equals the other side's.
            if (blockEntities.get(side).isEmpty()) {
                state = SignalBlockEntity.SignalState.INVALID;
            } else if (isForcedRed(side) || isOccupied(side)) {
                state = SignalBlockEntity.SignalState.RED;
            } else if (types.get(side) == SignalBlock.SignalType.CROSS_SIGNAL && isRedAhead(graph, side)) {
                state = SignalBlockEntity.SignalState.YELLOW;
            } else {
                state = SignalBlockEntity.SignalState.GREEN;
            }
            cachedStates.set(side, state);
        }
    }

    private boolean isOccupied(boolean side) {
        SignalEdgeGroup group = groups.get(side) == null ? null : Create.RAILWAYS.signalEdgeGroups.get(groups.get(side));
        return group != null && group.isOccupiedUnless(this);
    }

    private boolean isRedAhead(TrackGraph graph, boolean side) {
        for (Map.Entry<UUID, Boolean> next : SignalPropagator.collectChainedSignals(graph, this, side).entrySet()) {
            SignalBoundary signal = graph.getPoint(EdgePointType.SIGNAL, next.getKey());
            if (signal != null && signal.cachedStates.get(next.getValue()) == SignalBlockEntity.SignalState.RED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the two types are read and written; Create's boundary also saves its signal blocks and
     * groups.
     */
    public void read(class_2487 tag, boolean migration, DimensionPalette dimensions) {
        types.set(true, SignalBlock.SignalType.valueOf(tag.method_10558("FirstType")));
        types.set(false, SignalBlock.SignalType.valueOf(tag.method_10558("SecondType")));
    }

    public void write(class_2487 tag, DimensionPalette dimensions) {
        tag.method_10582("FirstType", types.getFirst().name());
        tag.method_10582("SecondType", types.getSecond().name());
    }

    public void read(class_2540 buffer, DimensionPalette dimensions) {
        types.set(true, SignalBlock.SignalType.valueOf(buffer.method_19772()));
        types.set(false, SignalBlock.SignalType.valueOf(buffer.method_19772()));
    }

    public void write(class_2540 buffer, DimensionPalette dimensions) {
        buffer.method_10814(types.getFirst().name());
        buffer.method_10814(types.getSecond().name());
    }
}
