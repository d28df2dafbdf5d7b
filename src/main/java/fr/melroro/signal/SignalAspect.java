/*
 * Lists the aspects a signal can show and converts them to and from Create's three signal states
 * and from their stored names.
 */
package fr.melroro.signal;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

public enum SignalAspect {
    CLEAR,
    WARNING,
    DARK,
    CLOSED,
    ROUTES_CLEAR,
    MAIN_ROUTE_ONLY,
    MAIN_ROUTE_ONLY_WARNING,
    DIVERTED_ROUTE_ONLY,
    DIVERTED_ROUTE_ONLY_WARNING,
    MANOEUVRE_OPEN;

    /**
     * Several aspects collapse onto each Create state: for example, DARK reports GREEN and
     * MAIN_ROUTE_ONLY reports YELLOW, so fromCreateState cannot recover them.
     */
    public SignalBlockEntity.SignalState toCreateState() {
        return switch (this) {
            case CLOSED -> SignalBlockEntity.SignalState.RED;
            case WARNING, MAIN_ROUTE_ONLY_WARNING, DIVERTED_ROUTE_ONLY, DIVERTED_ROUTE_ONLY_WARNING, MAIN_ROUTE_ONLY -> SignalBlockEntity.SignalState.YELLOW;
            case CLEAR, DARK, ROUTES_CLEAR, MANOEUVRE_OPEN -> SignalBlockEntity.SignalState.GREEN;
        };
    }

    /**
     * Only RED and YELLOW are mapped specially; any other state, null included, gives CLEAR.
     */
    public static SignalAspect fromCreateState(SignalBlockEntity.SignalState state) {
        if (state == SignalBlockEntity.SignalState.RED)
            return CLOSED;
        if (state == SignalBlockEntity.SignalState.YELLOW)
            return WARNING;
        return CLEAR;
    }

    /**
     * Needs the exact, case-sensitive constant name; a null, blank or unknown name falls back to
     * CLEAR.
     */
    public static SignalAspect fromSerializedName(String name) {
        if (name == null || name.isBlank())
            return CLEAR;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return CLEAR;
        }
    }
}
