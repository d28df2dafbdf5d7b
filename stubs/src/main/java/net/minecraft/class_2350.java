package net.minecraft;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Minecraft's Direction. */
public enum class_2350 {
    field_11033(0, -1, 0, -1), // DOWN
    field_11036(0, 1, 0, -1),  // UP
    field_11043(0, 0, -1, 2),  // NORTH
    field_11035(0, 0, 1, 0),   // SOUTH
    field_11039(-1, 0, 0, 1),  // WEST
    field_11034(1, 0, 0, 3);   // EAST

    public final int dx;
    public final int dy;
    public final int dz;
    private final int horizontalIndex;

    class_2350(int dx, int dy, int dz, int horizontalIndex) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontalIndex = horizontalIndex;
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** South 0, west 90, north 180, east 270. */
    public float method_10144() {
        // For up and down the index is -1, so this gives -90, where Minecraft masks the index with
        // 3 and gives 270.
        return horizontalIndex * 90;
    }

    /** Stand-in for Direction.Plane. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062; // HORIZONTAL

        @Override
        public Iterator<class_2350> iterator() {
            return List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }
}
