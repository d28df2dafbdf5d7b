package fr.melroro.signal;

/**
 * Kind of additional companion signal.
 */
public enum SignalCompanionType {
    /**
     * NONE means no companion signal is attached.
     */
    NONE,
    BAL,
    BRANCH
}
