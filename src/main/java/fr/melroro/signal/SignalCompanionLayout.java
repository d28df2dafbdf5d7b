package fr.melroro.signal;

/**
 * Which companion block entities are present: an optional BAL companion and an optional branch companion.
 */
public record SignalCompanionLayout(boolean hasBalCompanion, boolean hasBranchCompanion) {

    /**
     * Preset layouts. No preset has a branch companion without a BAL one.
     */
    public static final SignalCompanionLayout MASTER_ONLY = new SignalCompanionLayout(false, false);
    public static final SignalCompanionLayout WITH_BAL = new SignalCompanionLayout(true, false);
    public static final SignalCompanionLayout COMPLETE = new SignalCompanionLayout(true, true);
}
