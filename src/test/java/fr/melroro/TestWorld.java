package fr.melroro;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.SignalBlock;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;

import fr.melroro.config.ConfigManager;
import fr.melroro.signal.SignalModeHolder;
import fr.melroro.signal.SignalMode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4970;

/** The tests' shared helper: a fresh level and track graph, with the means to lay track and signals. */
public final class TestWorld {
    public static final SignalBlock SIGNAL = new SignalBlock(new class_4970.class_2251());

    public final class_1937 level = new class_1937(false);
    public final TrackGraph graph = new TrackGraph();
    private int blocks;

    public TestWorld() {
        Create.RAILWAYS.trackNetworks.clear();
        Create.RAILWAYS.signalEdgeGroups.clear();
        Create.RAILWAYS.trackNetworks.put(graph.id, graph);
        ConfigManager.resetToDefaults();
    }

    public TrackNode node(double x, double z) {
        return graph.addNode(x, 0, z);
    }

    /** Track through the given nodes, one edge after another. */
    public TestWorld track(TrackNode... nodes) {
        for (int index = 1; index < nodes.length; index++) {
            graph.connect(nodes[index - 1], nodes[index], UUID.randomUUID());
        }
        return this;
    }

    /** A boundary between two new sections, at a distance from the first node of an edge. */
    public SignalBoundary boundary(TrackNode first, TrackNode second, double position) {
        SignalBoundary boundary = new SignalBoundary();
        for (boolean side : new boolean[]{true, false}) {
            UUID group = UUID.randomUUID();
            boundary.groups.set(side, group);
            Create.RAILWAYS.signalEdgeGroups.put(group, new SignalEdgeGroup(group));
        }
        graph.addPoint(boundary, first, second, position);
        return boundary;
    }

    /** A signal block at pos facing the given side of the boundary. */
    public SignalBlockEntity signal(SignalBoundary boundary, boolean side, class_2338 pos) {
        level.setBlock(pos, SIGNAL.method_9564());
        SignalBlockEntity blockEntity = (SignalBlockEntity) level.method_8321(pos);
        boundary.blockEntityAdded(blockEntity, side);
        return blockEntity;
    }

    /** A boundary with one signal block on the given side, in the given mode. */
    public SignalBoundary signal(TrackNode first, TrackNode second, double position, boolean side, SignalMode mode,
                                 class_2338 pos) {
        SignalBoundary boundary = boundary(first, second, position);
        signal(boundary, side, pos);
        ((SignalModeHolder) boundary).melroro$setMode(side, mode);
        return boundary;
    }

    /** A train in the section past the boundary on that side. */
    public void occupy(SignalBoundary boundary, boolean side) {
        Create.RAILWAYS.signalEdgeGroups.get(boundary.groups.get(side)).trains.add(UUID.randomUUID());
    }

    /** Every section empty again. */
    public void clearTrains() {
        Create.RAILWAYS.signalEdgeGroups.values().forEach(group -> group.trains.clear());
    }

    public void power(SignalBoundary boundary, boolean side, class_2338 pos) {
        boundary.blockEntities.get(side).put(pos, true);
    }

    public class_2338 nextPos() {
        return new class_2338(4 * blocks++, 1, 100);
    }

    /** Signals facing the same way along a straight line, one in the middle of each 20-block edge. */
    public List<SignalBoundary> line(SignalMode... modes) {
        List<SignalBoundary> signals = new ArrayList<>();
        TrackNode previous = node(0, 0);
        for (SignalMode mode : modes) {
            TrackNode next = node((signals.size() + 1) * 20, 0);
            track(previous, next);
            signals.add(signal(previous, next, 10, true, mode, nextPos()));
            previous = next;
        }
        track(previous, node((signals.size() + 1) * 20, 0));
        return signals;
    }

    /**
     * A junction: a slow-down signal, then a junction signal, approach from the west, main exit east
     * with two signals past it, diverted exit north-east with one signal past it (or none).
     */
    public SignalBoundary[] junction(boolean divertedSignal) {
        TrackNode west = node(-40, 0);
        TrackNode start = node(0, 0);
        TrackNode junction = node(40, 0);
        TrackNode main = node(80, 0);
        TrackNode diverted = node(80, 30);
        track(west, start, junction, main, node(120, 0), node(160, 0));
        track(junction, diverted, node(120, 60));
        SignalBoundary slowDown = signal(west, start, 20, true, SignalMode.RALENTISSEMENT, nextPos());
        SignalBoundary bifurcation = signal(start, junction, 20, true, SignalMode.BIFURCATION, nextPos());
        SignalBoundary mainExit = signal(junction, main, 20, true, SignalMode.NORMAL, nextPos());
        SignalBoundary mainNext = signal(node(120, 0), node(160, 0), 20, true, SignalMode.NORMAL, nextPos());
        SignalBoundary divertedExit = divertedSignal
                ? signal(junction, diverted, 20, true, SignalMode.NORMAL, nextPos()) : null;
        return new SignalBoundary[]{slowDown, bifurcation, mainExit, divertedExit, mainNext};
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            Create.RAILWAYS.tick(level);
        }
    }
}
