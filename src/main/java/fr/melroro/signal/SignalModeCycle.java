/*
 * Advances the mode of a signal that sits on one of two paired sides, and reports its current
 * mode. The side is a boolean found by looking up the signal position in the two maps of
 * blockEntities, and modeStorage holds one mode per side. cycleMode writes the new mode to
 * storage, the matching signal type into createTypes and true into sidesToUpdate, all for the same
 * side, changing the Couples passed in.
 */
package fr.melroro.signal;

import com.simibubi.create.content.trains.signal.SignalBlock;
import com.simibubi.create.foundation.utility.Couple;

import fr.melroro.config.ConfigManager;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class SignalModeCycle {
    private SignalModeCycle() {
    }

    /**
     * Returns false and changes nothing when any argument is null or the position is in neither
     * map.
     */
    public static boolean cycleMode(
        class_2338 signalPosition,
        Couple<Map<class_2338, Boolean>> blockEntities,
        Couple<SignalBlock.SignalType> createTypes,
        Couple<Boolean> sidesToUpdate,
        SignalModeStorage modeStorage
    ) {
        if (signalPosition == null
            || blockEntities == null
            || createTypes == null
            || sidesToUpdate == null
            || modeStorage == null) {
            return false;
        }

        Boolean side = findSideForSignalBlock(signalPosition, blockEntities);
        if (side == null) {
            return false;
        }

        SignalMode currentMode = modeStorage.getMode(side);
        SignalMode nextMode = getNextEnabledMode(currentMode);

        modeStorage.setMode(side, nextMode);
        createTypes.set(side, getCreateSignalType(nextMode));
        sidesToUpdate.set(side, true);

        return true;
    }

    public static SignalMode getModeForSignalBlock(
        class_2338 signalPosition,
        Couple<Map<class_2338, Boolean>> blockEntities,
        SignalModeStorage modeStorage
    ) {
        if (signalPosition == null || blockEntities == null || modeStorage == null) {
            return SignalMode.NORMAL;
        }

        Boolean side = findSideForSignalBlock(signalPosition, blockEntities);
        if (side == null) {
            return SignalMode.NORMAL;
        }

        return modeStorage.getMode(side);
    }

    /**
     * The false side is searched first, so a position present in both maps resolves to false. A
     * null result means not found, which the callers turn into false or NORMAL.
     */
    private static Boolean findSideForSignalBlock(
        class_2338 signalPosition,
        Couple<Map<class_2338, Boolean>> blockEntities
    ) {
        Map<class_2338, Boolean> firstSide = blockEntities.get(false);
        if (firstSide != null && firstSide.containsKey(signalPosition)) {
            return false;
        }

        Map<class_2338, Boolean> secondSide = blockEntities.get(true);
        if (secondSide != null && secondSide.containsKey(signalPosition)) {
            return true;
        }

        return null;
    }

    /**
     * Tries at most one full round of modes, skipping disabled ones. For example, with manoeuvre
     * signals disabled, starting from BIFURCATION skips MANOEUVRE and returns BAPR_WARNING. A null
     * current mode starts the search at NORMAL.
     */
    private static SignalMode getNextEnabledMode(SignalMode currentMode) {
        SignalMode candidate = getNextMode(currentMode);

        for (int attempt = 0; attempt < SignalMode.values().length; attempt++) {
            if (isModeEnabled(candidate)) {
                return candidate;
            }
            candidate = getNextMode(candidate);
        }

        return SignalMode.NORMAL;
    }

    /**
     * Fixed cycle of NORMAL, CHAIN, RALENTISSEMENT, BIFURCATION, MANOEUVRE and BAPR_WARNING, then
     * back to NORMAL.
     */
    private static SignalMode getNextMode(SignalMode currentMode) {
        if (currentMode == null) {
            return SignalMode.NORMAL;
        }

        return switch (currentMode) {
            case NORMAL -> SignalMode.CHAIN;
            case CHAIN -> SignalMode.RALENTISSEMENT;
            case RALENTISSEMENT -> SignalMode.BIFURCATION;
            case BIFURCATION -> SignalMode.MANOEUVRE;
            case MANOEUVRE -> SignalMode.BAPR_WARNING;
            case BAPR_WARNING -> SignalMode.NORMAL;
        };
    }

    /**
     * Only CHAIN and MANOEUVRE depend on config flags, which are read again on every call; every
     * other mode is enabled.
     */
    private static boolean isModeEnabled(SignalMode mode) {
        if (mode == SignalMode.CHAIN) {
            return ConfigManager.get().enableApproachSignals;
        }

        if (mode == SignalMode.MANOEUVRE) {
            return ConfigManager.get().enableManoeuvreSignals;
        }

        return true;
    }

    /**
     * Builds the class_2561 from the prefix plus the serialized name, for example
     * message.melroro.signal_mode.bapr_warning. A null mode is treated as NORMAL.
     */
    public static class_2561 getModeMessage(SignalMode mode) {
        SignalMode safeMode = mode == null ? SignalMode.NORMAL : mode;
        return class_2561.method_43471("message.melroro.signal_mode." + safeMode.getSerializedName());
    }

    /**
     * CHAIN and BIFURCATION map to CROSS_SIGNAL, and every other mode, including null, maps to
     * ENTRY_SIGNAL.
     */
    public static SignalBlock.SignalType getCreateSignalType(SignalMode mode) {
        if (mode == SignalMode.CHAIN || mode == SignalMode.BIFURCATION) {
            return SignalBlock.SignalType.CROSS_SIGNAL;
        }

        return SignalBlock.SignalType.ENTRY_SIGNAL;
    }

}
