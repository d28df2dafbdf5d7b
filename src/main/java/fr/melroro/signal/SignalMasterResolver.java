/*
 * Links companion blocks to a neighbouring signal block entity, their master, working in both
 * directions. resolve starts from a companion position and returns its master together with
 * whether it acts as BAL or BRANCH. resolveLayout starts from a master position and reports which
 * neighbours hold companion blocks. Compatibility depends on the master's association mode, read
 * through the SignalModeHolder and SignalAspectHolder interfaces that the block entity may
 * implement.
 */
package fr.melroro.signal;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import fr.melroro.block.SignalCompanionBlock;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;

public final class SignalMasterResolver {
    private SignalMasterResolver() {
    }

    /**
     * NONE pairs a null master with SignalCompanionType.NONE, so the master must be checked before
     * it is used.
     */
    public record Resolution(SignalBlockEntity master, SignalCompanionType type) {
        public static final Resolution NONE = new Resolution(null, SignalCompanionType.NONE);
    }

    /**
     * Returns the first compatible candidate in a fixed order. It tries method_10084 of the
     * companion as BAL, then previousMaster as BRANCH, then each field_11062 neighbour as BRANCH.
     * Trying previousMaster before the scan keeps a companion that has two eligible neighbours on
     * the master it already had, rather than on whichever neighbour the scan reaches first.
     */
    public static Resolution resolve(class_1937 level, class_2338 companionPos, class_2338 previousMaster) {
        // A null level or position gives NONE, and so does a block that is not a
        // SignalCompanionBlock, before any neighbour is read.
        if (level == null || companionPos == null) {
            return Resolution.NONE;
        }

        if (!(level.method_8320(companionPos).method_26204() instanceof SignalCompanionBlock)) {
            return Resolution.NONE;
        }

        SignalBlockEntity above = getMaster(level, companionPos.method_10084());
        if (above != null && isCompatible(above, SignalCompanionType.BAL)) {
            return new Resolution(above, SignalCompanionType.BAL);
        }

        if (previousMaster != null) {
            SignalBlockEntity previous = getMaster(level, previousMaster);

            // previousMaster est considéré valide seulement s'il est toujours à la même hauteur
            // que le BAL et exactement à 1 bloc horizontal de distance.
            if (previous != null
                && previousMaster.method_10264() == companionPos.method_10264()
                && previousMaster.method_19455(companionPos) == 1
                && isCompatible(previous, SignalCompanionType.BRANCH)) {
                return new Resolution(previous, SignalCompanionType.BRANCH);
            }
        }

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            SignalBlockEntity candidate = getMaster(level, companionPos.method_10093(direction));
            if (candidate != null && isCompatible(candidate, SignalCompanionType.BRANCH)) {
                return new Resolution(candidate, SignalCompanionType.BRANCH);
            }
        }

        return Resolution.NONE;
    }

    /**
     * Checks only block types: bal is true when method_10074 of masterPos holds a
     * SignalCompanionBlock, and branch is true when any field_11062 neighbour does. No mode
     * compatibility is tested, so the layout can report a companion that resolve would not attach.
     */
    public static SignalCompanionLayout resolveLayout(class_1937 level, class_2338 masterPos) {
        if (level == null || masterPos == null) {
            return SignalCompanionLayout.MASTER_ONLY;
        }

        boolean bal = isCompanionBlockAt(level, masterPos.method_10074());
        boolean branch = false;
        for (class_2350 direction : class_2350.class_2353.field_11062) {
            if (isCompanionBlockAt(level, masterPos.method_10093(direction))) {
                branch = true;
                break;
            }
        }

        return new SignalCompanionLayout(bal, branch);
    }

    private static SignalBlockEntity getMaster(class_1937 level, class_2338 pos) {
        class_2586 blockEntity = level.method_8321(pos);
        return blockEntity instanceof SignalBlockEntity signal ? signal : null;
    }

    private static boolean isCompanionBlockAt(class_1937 level, class_2338 companionPos) {
        return level.method_8320(companionPos).method_26204() instanceof SignalCompanionBlock;
    }

    /**
     * MANOEUVRE and BAPR_WARNING reject every companion, BRANCH needs BIFURCATION or
     * RALENTISSEMENT, and BAL accepts any other mode. A block entity with no mode, including a
     * null one, gets false.
     */
    private static boolean isCompatible(SignalBlockEntity signal, SignalCompanionType type) {
        SignalMode mode = resolveAssociationMode(signal);
        if (mode == null) {
            return false;
        }

        if (mode == SignalMode.MANOEUVRE || mode == SignalMode.BAPR_WARNING) {
            return false;
        }

        if (type == SignalCompanionType.BRANCH) {
            return mode == SignalMode.BIFURCATION || mode == SignalMode.RALENTISSEMENT;
        }

        return true;
    }

    /**
     * A CHAIN signal is judged by its display mode when a non-null one other than CHAIN is
     * available, so a CHAIN master displaying BIFURCATION can take a BRANCH companion. Otherwise
     * the functional mode is returned as it is.
     */
    private static SignalMode resolveAssociationMode(SignalBlockEntity signal) {
        if (!(signal instanceof SignalModeHolder modeHolder)) {
            return null;
        }

        SignalMode functionalMode = modeHolder.melroro$getMode();
        if (functionalMode != SignalMode.CHAIN) {
            return functionalMode;
        }

        if (signal instanceof SignalAspectHolder aspectHolder) {
            SignalMode displayMode = aspectHolder.melroro$getDisplayMode();
            if (displayMode != null && displayMode != SignalMode.CHAIN) {
                return displayMode;
            }
        }

        return functionalMode;
    }
}
