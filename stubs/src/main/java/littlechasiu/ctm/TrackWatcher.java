package littlechasiu.ctm;

import com.simibubi.create.content.trains.signal.SignalBoundary;

import java.util.UUID;

import net.minecraft.class_243;

/**
 * Stand-in for Create Track Map's TrackWatcher: the signal objects it sends to the map, built
 * from each signal boundary.
 */
public final class TrackWatcher {
    private TrackWatcher() {
    }

    /** A signal boundary as Track Map watches it. */
    public static final class CreateSignal {
        private final SignalBoundary internal;

        public CreateSignal(SignalBoundary internal) {
            this.internal = internal;
        }

        /** The signal sent to the map: its place, and a side for each side with signal blocks. */
        public Signal getSendable() {
            class_243 first = internal.edgeLocation.getFirst().getLocation();
            class_243 toSecond = first.method_1035(internal.edgeLocation.getSecond().getLocation()).method_1029();
            class_243 location = new class_243(first.field_1352 + toSecond.field_1352 * internal.position,
                    first.field_1351 + toSecond.field_1351 * internal.position,
                    first.field_1350 + toSecond.field_1350 * internal.position);
            double angle = Math.toDegrees(Math.atan2(toSecond.field_1350, toSecond.field_1352));
            return new Signal(internal.id, "minecraft:overworld", location, side(true, angle), side(false, angle + 180));
        }

        private SignalSide side(boolean side, double angle) {
            return internal.blockEntities.get(side).isEmpty() ? null
                    : new SignalSide(internal.types.get(side).name(), internal.cachedStates.get(side).name(), angle, null);
        }
    }

    /** A signal sent to the map; forward is the side faced by trains from the first node. */
    public static final class Signal {
        private final UUID id;
        private final String dimension;
        private final class_243 location;
        private final SignalSide forward;
        private final SignalSide reverse;

        public Signal(UUID id, String dimension, class_243 location, SignalSide forward, SignalSide reverse) {
            this.id = id;
            this.dimension = dimension;
            this.location = location;
            this.forward = forward;
            this.reverse = reverse;
        }

        public UUID getId() {
            return id;
        }

        public String getDimension() {
            return dimension;
        }

        public class_243 getLocation() {
            return location;
        }

        public SignalSide getForward() {
            return forward;
        }

        public SignalSide getReverse() {
            return reverse;
        }
    }

    /** One side of a signal on the map, with a slot for a marker. */
    public static final class SignalSide {
        private final String type;
        private final String state;
        private final double angle;
        private final UUID marker;

        public SignalSide(String type, String state, double angle, UUID marker) {
            this.type = type;
            this.state = state;
            this.angle = angle;
            this.marker = marker;
        }

        public String getType() {
            return type;
        }

        public String getState() {
            return state;
        }

        public double getAngle() {
            return angle;
        }

        public UUID getMarker() {
            return marker;
        }
    }
}
