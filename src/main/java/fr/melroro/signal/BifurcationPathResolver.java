/*
 * Takes a Create signal boundary and one of its sides and works out which way that side's section
 * runs. It walks the track graph from there to the nearest junction, splits the junction's exits
 * into a straight route and a diverted route, and reads the cached state of the first signal along
 * each route. resolve runs these steps in order. Each helper returns null or a missing state on
 * failure, and resolve turns any failure into a Result with both routes missing. Both graph walks
 * are shortest-distance searches over directed node pairs, and they share downstreamConnections to
 * decide which edges a train may continue onto.
 */
package fr.melroro.signal;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;
import com.simibubi.create.foundation.utility.Couple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.class_243;

public final class BifurcationPathResolver {
    /**
     * Caps only the junction search, measured in track length from the boundary edge's node on the
     * protected side; the signal search has no cap.
     */
    private static final double MAX_JUNCTION_SEARCH_DISTANCE = 96;
    /**
     * Tolerance on the cross-product value that lets one exit of a two-exit junction still count
     * as straight while it leans slightly away from the other exit.
     */
    private static final double STRAIGHT_CUTOFF = 0.2;
    /**
     * Tolerance for distance comparisons, so nearly equal routes are not requeued and rounding
     * cannot make a signal count as lying behind the entry node.
     */
    private static final double EPSILON = 1.0E-6;

    private BifurcationPathResolver() {
    }

    /**
     * Returns a Result whose two PathStates describe the main (straight) route and the diverted
     * route. Any failed step gives both as missing, so callers should check usable() before
     * reading states.
     */
    public static Result resolve(TrackGraph graph, SignalBoundary boundary, boolean side) {
        if (graph == null || boundary == null || boundary.edgeLocation == null)
            return missingResult();

        DirectedStart start = resolveProtectedDirection(graph, boundary, side);
        if (start == null)
            return missingResult();

        Junction junction = findFirstDownstreamJunction(graph, start.upstream(), start.downstream());
        if (junction == null || junction.outputs()
                .size() < 2)
            return missingResult();

        // Fails when the exits cannot be split into one straight exit and one turning exit, such
        // as two exits bending opposite ways or four or more exits.
        ClassifiedJunction classified = classifyLikeRailways(junction);
        if (classified == null || classified.straight() == null || classified.diverted() == null)
            return missingResult();

        // Both searches begin on the edge from the junction into the chosen exit, so each reports
        // the first signal past the junction on that route.
        PathState main = findFirstSignalState(graph, junction.node(), classified.straight());
        PathState diverted = findFirstSignalState(graph, junction.node(), classified.diverted());
        return new Result(main, diverted);
    }

    /**
     * Returns the boundary edge's nodes ordered so that travel runs from the other end toward the
     * end where the side's group lies. Returns null when a node, the edge, its data or the group
     * is missing, or when the samples cannot tell the two ends apart.
     */
    private static DirectedStart resolveProtectedDirection(TrackGraph graph, SignalBoundary boundary, boolean side) {
        TrackNode first = graph.locateNode(boundary.edgeLocation.getFirst());
        TrackNode second = graph.locateNode(boundary.edgeLocation.getSecond());
        if (first == null || second == null || first == second)
            return null;

        TrackEdge edge = graph.getConnection(Couple.create(first, second));
        if (edge == null || edge.isInterDimensional() || edge.getEdgeData() == null)
            return null;

        UUID protectedGroup = boundary.groups.get(side);
        if (protectedGroup == null)
            return null;

        // Sample the groups just before and after the boundary to find which way the protected section lies
        double length = edge.getLength();
        double position = boundary.getLocationOn(edge);
        // The offset is 0.1% of the edge length clamped to 0.001..0.05. For example, a length of
        // 20 samples 0.02 each way, a length of 200 is clamped to 0.05, and a length of 0.5 is
        // raised to 0.001.
        double sample = Math.min(0.05, Math.max(0.001, length * 0.001));
        // Clamping keeps both samples on the edge even when the boundary sits right at a node.
        double towardNode1Position = Math.max(0, position - sample);
        double towardNode2Position = Math.min(length, position + sample);

        UUID towardNode1Group = edge.getEdgeData()
                .getGroupAtPosition(graph, towardNode1Position);
        UUID towardNode2Group = edge.getEdgeData()
                .getGroupAtPosition(graph, towardNode2Position);

        boolean node1Protected = protectedGroup.equals(towardNode1Group);
        boolean node2Protected = protectedGroup.equals(towardNode2Group);
        // If both samples or neither fall in the side's group, the boundary does not separate it
        // here, so no direction is chosen.
        if (node1Protected == node2Protected)
            return null;

        // The side's group lies toward node1, so the walk runs from node2 into node1 and continues
        // beyond it.
        if (node1Protected)
            return new DirectedStart(edge.node2, edge.node1);
        return new DirectedStart(edge.node1, edge.node2);
    }

    /**
     * Runs a Dijkstra-style search over directed pairs (previous, current). It returns the nearest
     * node, by track length from downstream, that offers two or more continuations. A node with
     * one continuation is passed through and a node with none is a dead end. Returns null if no
     * such node lies within the distance cap.
     */
    private static Junction findFirstDownstreamJunction(TrackGraph graph, TrackNode upstream, TrackNode downstream) {
        PriorityQueue<SearchStep> queue = new PriorityQueue<>(Comparator.comparingDouble(SearchStep::distance));
        Map<DirectedNodes, Double> bestDistances = new HashMap<>();
        queue.add(new SearchStep(upstream, downstream, 0));
        bestDistances.put(new DirectedNodes(upstream, downstream), 0d);

        while (!queue.isEmpty()) {
            SearchStep step = queue.remove();
            // Entries past the cap can still be queued, but they are dropped here when popped.
            if (step.distance() > MAX_JUNCTION_SEARCH_DISTANCE)
                continue;

            DirectedNodes key = new DirectedNodes(step.previous(), step.current());
            Double best = bestDistances.get(key);
            // Skips stale queue entries whose directed pair has since been reached by a shorter
            // route.
            if (best != null && step.distance() > best + EPSILON)
                continue;

            List<TrackNode> outputs = downstreamConnections(graph, step.previous(), step.current());
            // previous is kept so the classifier knows the direction of arrival.
            if (outputs.size() >= 2)
                return new Junction(step.previous(), step.current(), outputs);

            for (TrackNode next : outputs) {
                TrackEdge nextEdge = graph.getConnection(Couple.create(step.current(), next));
                if (nextEdge == null || nextEdge.isInterDimensional())
                    continue;

                double nextDistance = step.distance() + nextEdge.getLength();
                DirectedNodes nextKey = new DirectedNodes(step.current(), next);
                Double previousBest = bestDistances.get(nextKey);
                // Only a route shorter by more than EPSILON replaces the recorded distance, which
                // also stops loops from being requeued without end.
                if (previousBest == null || nextDistance + EPSILON < previousBest) {
                    bestDistances.put(nextKey, nextDistance);
                    queue.add(new SearchStep(step.current(), next, nextDistance));
                }
            }
        }

        return null;
    }

    /**
     * Lists the nodes that a train arriving at current from previous can continue to. Reversing
     * onto previous, interdimensional edges and edges the incoming edge cannot travel onto are all
     * excluded. Returns an empty list when the incoming edge is missing or interdimensional.
     */
    private static List<TrackNode> downstreamConnections(TrackGraph graph, TrackNode previous, TrackNode current) {
        List<TrackNode> outputs = new ArrayList<>();
        TrackEdge incomingEdge = graph.getConnection(Couple.create(previous, current));
        if (incomingEdge == null || incomingEdge.isInterDimensional())
            return outputs;

        Map<TrackNode, TrackEdge> connections = graph.getConnectionsFrom(current);
        if (connections == null || connections.isEmpty())
            return outputs;

        for (Map.Entry<TrackNode, TrackEdge> connection : connections.entrySet()) {
            TrackNode next = connection.getKey();
            TrackEdge outgoingEdge = connection.getValue();
            if (next == null || next == previous || outgoingEdge == null || outgoingEdge.isInterDimensional())
                continue;
            if (!incomingEdge.canTravelTo(outgoingEdge))
                continue;
            outputs.add(next);
        }

        return outputs;
    }

    /**
     * Orders the exits by their signed horizontal turn relative to the arrival, then names them
     * left, straight and right. It returns straight as the main route and left, or else right, as
     * the diverted route. Returns null when no exit counts as straight or none turns.
     */
    private static ClassifiedJunction classifyLikeRailways(Junction junction) {
        class_243 forward = junction.previous()
                .getLocation()
                .getLocation()
                .method_1035(junction.node()
                        .getLocation()
                        .getLocation())
                .method_1029();
        List<TrackNode> exits = new ArrayList<>(junction.outputs());
        // The sort is ascending by cross product, so negative values (named left here) come first
        // and positive values (named right) come last.
        exits.sort(Comparator.comparingDouble(exit -> {
            class_243 exitDirection = junction.node()
                    .getLocation()
                    .getLocation()
                    .method_1035(exit.getLocation()
                            .getLocation())
                    .method_1029();
            return horizontalCross(forward, exitDirection);
        }));

        TrackNode leftExit = null;
        TrackNode straightExit = null;
        TrackNode rightExit = null;

        // A single exit leaves nothing to divert to, so this case ends in null below.
        if (exits.size() == 1) {
            straightExit = exits.get(0);
        } else if (exits.size() == 2) {
            TrackNode firstExit = exits.get(0);
            TrackNode secondExit = exits.get(1);
            class_243 firstDirection = junction.node()
                    .getLocation()
                    .getLocation()
                    .method_1035(firstExit.getLocation()
                            .getLocation())
                    .method_1029();
            class_243 secondDirection = junction.node()
                    .getLocation()
                    .getLocation()
                    .method_1035(secondExit.getLocation()
                            .getLocation())
                    .method_1029();
            double firstRelativeDirection = horizontalCross(forward, firstDirection);
            double secondRelativeDirection = horizontalCross(forward, secondDirection);

            // For example, values -0.7 and 0.1 give left=first and straight=second. Values -0.1
            // and 0.6 fail this test and take the next one, giving straight=first and
            // right=second. Values -0.5 and 0.5 fall through to left and right with no straight
            // exit, so the method returns null.
            if (firstRelativeDirection < 0 && secondRelativeDirection <= STRAIGHT_CUTOFF) {
                leftExit = firstExit;
                straightExit = secondExit;
            } else if (firstRelativeDirection >= -STRAIGHT_CUTOFF && secondRelativeDirection > 0) {
                straightExit = firstExit;
                rightExit = secondExit;
            } else {
                leftExit = firstExit;
                rightExit = secondExit;
            }
        } else if (exits.size() == 3) {
            leftExit = exits.get(0);
            straightExit = exits.get(1);
            rightExit = exits.get(2);
        }

        if (straightExit == null)
            return null;
        // Left wins when both a left and a right exit exist, so in a three-exit junction the right
        // branch is never reported.
        TrackNode divertedExit = leftExit != null ? leftExit : rightExit;
        if (divertedExit == null)
            return null;
        return new ClassifiedJunction(straightExit, divertedExit);
    }

    /**
     * Cross product of the x and z components only; its sign tells which side
     * one direction lies relative to the other.
     */
    private static double horizontalCross(class_243 first, class_243 second) {
        return first.field_1352 * second.field_1350 - first.field_1350 * second.field_1352;
    }

    /**
     * Walks outward from the junction through firstOutput, using the same best-distance
     * bookkeeping as the junction search but with no cap. It checks each popped edge for a signal
     * facing the direction of travel. Edges are taken in order of the track length to their start,
     * and the first edge holding a usable signal decides the result. Returns missing if no
     * reachable track has one.
     */
    private static PathState findFirstSignalState(TrackGraph graph, TrackNode junction, TrackNode firstOutput) {
        PriorityQueue<SearchStep> queue = new PriorityQueue<>(Comparator.comparingDouble(SearchStep::distance));
        Map<DirectedNodes, Double> bestDistances = new HashMap<>();
        queue.add(new SearchStep(junction, firstOutput, 0));
        bestDistances.put(new DirectedNodes(junction, firstOutput), 0d);

        while (!queue.isEmpty()) {
            SearchStep step = queue.remove();
            DirectedNodes stepKey = new DirectedNodes(step.previous(), step.current());
            Double best = bestDistances.get(stepKey);
            if (best != null && step.distance() > best + EPSILON)
                continue;

            TrackEdge edge = graph.getConnection(Couple.create(step.previous(), step.current()));
            if (edge == null || edge.isInterDimensional())
                continue;

            // step.previous is the node the edge is entered from; firstSignalOnEdge uses it to
            // measure positions and to pick the side of each signal.
            PathState onEdge = firstSignalOnEdge(edge, step.previous());
            if (onEdge.found())
                return onEdge;

            // Continuations are queued at the length to the end of this edge, which is where the
            // next edge begins.
            double nextBaseDistance = step.distance() + edge.getLength();
            List<TrackNode> continuations = downstreamConnections(graph, step.previous(), step.current());
            for (TrackNode next : continuations) {
                TrackEdge nextEdge = graph.getConnection(Couple.create(step.current(), next));
                if (nextEdge == null || nextEdge.isInterDimensional())
                    continue;

                DirectedNodes nextKey = new DirectedNodes(step.current(), next);
                Double previousBest = bestDistances.get(nextKey);
                if (previousBest == null || nextBaseDistance + EPSILON < previousBest) {
                    bestDistances.put(nextKey, nextBaseDistance);
                    queue.add(new SearchStep(step.current(), next, nextBaseDistance));
                }
            }
        }

        return PathState.missing();
    }

    /**
     * Returns the state of the nearest signal boundary ahead of from on this edge that has a group
     * and a cached state on the side met when travelling in this direction. Returns missing if
     * none qualifies.
     */
    private static PathState firstSignalOnEdge(TrackEdge edge, TrackNode from) {
        if (edge.getEdgeData() == null)
            return PathState.missing();

        List<SignalCandidate> candidates = new ArrayList<>();
        for (TrackEdgePoint point : edge.getEdgeData()
                .getPoints()) {
            if (!(point instanceof SignalBoundary signal))
                continue;

            double location = signal.getLocationOn(edge);
            double distanceFromStart;
            // Locations are measured from node1, so entering from node2 flips them: on an edge of
            // length 10, a signal at 3 lies 7 ahead.
            if (edge.node1 == from)
                distanceFromStart = location;
            else if (edge.node2 == from)
                distanceFromStart = edge.getLength() - location;
            else
                continue;

            // Drops points that lie behind the entry node by more than rounding.
            if (distanceFromStart < -EPSILON)
                continue;
            candidates.add(new SignalCandidate(signal, distanceFromStart));
        }

        candidates.sort(Comparator.comparingDouble(SignalCandidate::distance));
        for (SignalCandidate candidate : candidates) {
            SignalBoundary signal = candidate.signal();
            // A boundary without cached states, or without a group or state on the chosen side, is
            // skipped, and the next farther candidate is tried.
            if (signal.cachedStates == null)
                continue;

            boolean signalSide = !signal.isPrimary(from);
            UUID group = signal.groups.get(signalSide);
            if (group == null)
                continue;

            SignalBlockEntity.SignalState state = signal.cachedStates.get(signalSide);
            if (state == null)
                continue;

            return new PathState(true, state);
        }

        return PathState.missing();
    }

    /**
     * Both routes are missing, so usable() returns false.
     */
    private static Result missingResult() {
        return new Result(PathState.missing(), PathState.missing());
    }

    private record DirectedStart(TrackNode upstream, TrackNode downstream) {
    }

    /**
     * Queued in ascending distance. In the junction search, distance is the track length to
     * current; in the signal search, it is the length to previous, where the edge being checked
     * begins.
     */
    private record SearchStep(TrackNode previous, TrackNode current, double distance) {
    }

    /**
     * Map key for the best known distance of a directed edge; record equality compares both nodes,
     * so the two directions of an edge are tracked apart.
     */
    private record DirectedNodes(TrackNode previous, TrackNode current) {
    }

    /**
     * node is the junction, previous is the node it was entered from, and outputs are its allowed
     * continuations.
     */
    private record Junction(TrackNode previous, TrackNode node, List<TrackNode> outputs) {
    }

    private record ClassifiedJunction(TrackNode straight, TrackNode diverted) {
    }

    private record SignalCandidate(SignalBoundary signal, double distance) {
    }

    /**
     * found is false only for missing(), and open() and warning() are both false whenever nothing
     * was found.
     */
    public record PathState(boolean found, SignalBlockEntity.SignalState state) {
        public boolean open() {
            // Any found state other than RED counts as open, so YELLOW is both open and a warning.
            return found && state != SignalBlockEntity.SignalState.RED;
        }

        public boolean warning() {
            return found && state == SignalBlockEntity.SignalState.YELLOW;
        }

        static PathState missing() {
            return new PathState(false, SignalBlockEntity.SignalState.INVALID);
        }
    }

    /**
     * usable() needs a signal found on both routes; if either route is missing, the result is
     * unusable.
     */
    public record Result(PathState main, PathState diverted) {
        public boolean usable() {
            return main.found() && diverted.found();
        }
    }
}
