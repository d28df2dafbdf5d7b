/*
 * Immutable set of six lamp colours, numbered from 1. The compact constructor replaces any null
 * colour with OFF, so neither the accessors nor lamp ever return null. ALL_OFF is one shared
 * instance with every lamp unlit.
 */
package fr.melroro.signal;

import java.util.Objects;

public record SignalDisplayState(
    SignalLampColor lamp1,
    SignalLampColor lamp2,
    SignalLampColor lamp3,
    SignalLampColor lamp4,
    SignalLampColor lamp5,
    SignalLampColor lamp6
) {
    public static final SignalDisplayState ALL_OFF = new SignalDisplayState(
        SignalLampColor.OFF,
        SignalLampColor.OFF,
        SignalLampColor.OFF,
        SignalLampColor.OFF,
        SignalLampColor.OFF,
        SignalLampColor.OFF
    );

    public SignalDisplayState {
        lamp1 = Objects.requireNonNullElse(lamp1, SignalLampColor.OFF);
        lamp2 = Objects.requireNonNullElse(lamp2, SignalLampColor.OFF);
        lamp3 = Objects.requireNonNullElse(lamp3, SignalLampColor.OFF);
        lamp4 = Objects.requireNonNullElse(lamp4, SignalLampColor.OFF);
        lamp5 = Objects.requireNonNullElse(lamp5, SignalLampColor.OFF);
        lamp6 = Objects.requireNonNullElse(lamp6, SignalLampColor.OFF);
    }

    /**
     * Maps a 1-based index to its lamp, so lamp(1) is lamp1 and lamp(6) is lamp6. An index of 0, 7
     * or any negative number throws IllegalArgumentException.
     */
    public SignalLampColor lamp(int index) {
        return switch (index) {
            case 1 -> lamp1;
            case 2 -> lamp2;
            case 3 -> lamp3;
            case 4 -> lamp4;
            case 5 -> lamp5;
            case 6 -> lamp6;
            default -> throw new IllegalArgumentException("Lamp index must be between 1 and 6: " + index);
        };
    }
}
