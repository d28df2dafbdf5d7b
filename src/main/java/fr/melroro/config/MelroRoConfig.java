/*
 * Plain mutable settings object that ConfigManager fills from melroro.json through Gson, with
 * distance bounds shared with ConfigManager's validation. copy gives an independent instance,
 * isValid checks that both distances lie within 8 to 256 inclusive, and sanitize clamps them in
 * place.
 */
package fr.melroro.config;

/**
 * Persistent configuration used by Better Signals.
 */
public class MelroRoConfig {
    /**
     * Inclusive bounds for both placement distances; the Bezier default sits exactly on the upper
     * bound.
     */
    public static final int MIN_SIGNAL_PLACEMENT_DISTANCE = 8;
    public static final int MAX_SIGNAL_PLACEMENT_DISTANCE = 256;
    public static final int DEFAULT_STRAIGHT_SIGNAL_DISTANCE = 64;
    public static final int DEFAULT_BEZIER_SIGNAL_DISTANCE = 256;
    public static final boolean DEFAULT_ENABLE_APPROACH_SIGNAL = true;
    public static final boolean DEFAULT_ENABLE_MANOEUVRE_SIGNAL = true;

    /** Maximum signal placement distance on straight track, in blocks. */
    public int maxStraightSignalPlacementDistance = DEFAULT_STRAIGHT_SIGNAL_DISTANCE;

    /** Maximum signal placement distance on Bezier track, in blocks. */
    public int maxBezierSignalPlacementDistance = DEFAULT_BEZIER_SIGNAL_DISTANCE;

    /** Whether approach signals are enabled. */
    public boolean enableApproachSignals = DEFAULT_ENABLE_APPROACH_SIGNAL;

    /** Whether manœuvre signals are enabled. */
    public boolean enableManoeuvreSignals = DEFAULT_ENABLE_MANOEUVRE_SIGNAL;

    /**
     * All four fields are primitives, so this field-by-field copy shares no state with the
     * original.
     */
    public MelroRoConfig copy() {
        MelroRoConfig copy = new MelroRoConfig();
        copy.maxStraightSignalPlacementDistance = this.maxStraightSignalPlacementDistance;
        copy.maxBezierSignalPlacementDistance = this.maxBezierSignalPlacementDistance;
        copy.enableApproachSignals = this.enableApproachSignals;
        copy.enableManoeuvreSignals = this.enableManoeuvreSignals;
        return copy;
    }

    /**
     * Only the distances are checked; the two boolean flags always count as valid.
     */
    public boolean isValid() {
        return maxStraightSignalPlacementDistance >= MIN_SIGNAL_PLACEMENT_DISTANCE
                && maxStraightSignalPlacementDistance <= MAX_SIGNAL_PLACEMENT_DISTANCE
                && maxBezierSignalPlacementDistance >= MIN_SIGNAL_PLACEMENT_DISTANCE
                && maxBezierSignalPlacementDistance <= MAX_SIGNAL_PLACEMENT_DISTANCE;
    }

    public void sanitize() {
        maxStraightSignalPlacementDistance = clamp(maxStraightSignalPlacementDistance);
        maxBezierSignalPlacementDistance = clamp(maxBezierSignalPlacementDistance);
    }

    /**
     * For example, 0 becomes 8, 1000 becomes 256 and 100 stays 100; Integer.MIN_VALUE also becomes
     * 8.
     */
    private static int clamp(int value) {
        return Math.max(MIN_SIGNAL_PLACEMENT_DISTANCE, Math.min(value, MAX_SIGNAL_PLACEMENT_DISTANCE));
    }
}
