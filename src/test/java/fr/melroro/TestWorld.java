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

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_4970;

/** The tests' shared helper: a fresh level and track graph, with the means to lay track and signals. */
public final class TestWorld {
    public static final SignalBlock SIGNAL = new SignalBlock(new class_4970.class_2251());

    public final class_1937 level = new class_1937(false);
    public final TrackGraph graph = new TrackGraph();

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

    public void power(SignalBoundary boundary, boolean side, class_2338 pos) {
        boundary.blockEntities.get(side).put(pos, true);
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            Create.RAILWAYS.tick(level);
        }
    }
}
