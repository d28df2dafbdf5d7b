/*
 * Turns a signal's mode, the aspect it must show and the companion blocks around it into the
 * colours of six numbered lamps. calculate replaces null inputs with defaults and settles the DARK
 * and CLOSED aspects first. It then hands every other aspect to one helper per mode, and each
 * helper builds its answer through state, which takes the lamps in order 1 to 6. Across the
 * helpers, lamp 2 carries the main green, white or yellow, and lamp 4 takes the warning yellow
 * when a BAL companion is present. Route indications use lamps 5 and 6 in bifurcation and lamps 2
 * and 6 in ralentissement, while closed states use lamp 1, with lamp 3 also red beside a BAL
 * companion.
 */
package fr.melroro.signal;

public final class SignalDisplayCalculator {
    private SignalDisplayCalculator() {
    }

    /**
     * Never returns null, because every branch ends in state or the shared ALL_OFF constant. Only
     * layout.hasBalCompanion() is read from the layout, both here and in the helpers.
     */
    public static SignalDisplayState calculate(SignalMode mode, SignalAspect aspect, SignalCompanionLayout layout) {
        // Null inputs fall back to NORMAL, CLEAR and MASTER_ONLY. So calculate(null, null, null)
        // takes the NORMAL branch and returns green on lamp 2, whatever MASTER_ONLY reports,
        // because CLEAR gets the default green both with and without a companion.
        SignalMode safeMode = mode == null ? SignalMode.NORMAL : mode;
        SignalAspect safeAspect = aspect == null ? SignalAspect.CLEAR : aspect;
        SignalCompanionLayout safeLayout = layout == null ? SignalCompanionLayout.MASTER_ONLY : layout;

        // DARK is tested before the mode, so every mode, including MANOEUVRE and BAPR_WARNING,
        // goes fully unlit for it.
        if (safeAspect == SignalAspect.DARK) {
            return SignalDisplayState.ALL_OFF;
        }

        // CLOSED is settled before the mode switch because each mode helper treats aspects it does
        // not list as clear. Without this step it would show green, or white in MANOEUVRE.
        if (safeAspect == SignalAspect.CLOSED) {
            return calculateClosed(safeMode, safeLayout);
        }

        // The switch has no default and lists all six SignalMode constants, so adding a constant
        // makes this expression fail to compile until it gets a branch. NORMAL and CHAIN share the
        // same rules.
        return switch (safeMode) {
            case NORMAL, CHAIN -> calculateBal(safeAspect, safeLayout.hasBalCompanion());
            case BIFURCATION -> calculateBifurcation(safeAspect, safeLayout);
            case RALENTISSEMENT -> calculateRalentissement(safeAspect, safeLayout);
            case MANOEUVRE -> calculateManoeuvreOpen();
            case BAPR_WARNING -> calculateBapr(safeAspect, safeLayout.hasBalCompanion());
        };
    }

    /**
     * MANOEUVRE shows violet on lamp 1, BAPR_WARNING shows yellow on lamp 2 instead of red, and
     * NORMAL, CHAIN, BIFURCATION and RALENTISSEMENT show red on lamp 1. The mode checks come
     * before the companion check, so a BAL companion changes nothing in MANOEUVRE or BAPR_WARNING.
     */
    private static SignalDisplayState calculateClosed(SignalMode mode, SignalCompanionLayout layout) {
        if (mode == SignalMode.MANOEUVRE) {
            return state(
                SignalLampColor.VIOLET,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        }

        if (mode == SignalMode.BAPR_WARNING) {
            return state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        }

        // With a BAL companion, lamp 3 is lit red as well as lamp 1.
        if (layout.hasBalCompanion()) {
            return state(
                SignalLampColor.RED,
                SignalLampColor.OFF,
                SignalLampColor.RED,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        }

        return state(
            SignalLampColor.RED,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF
        );
    }

    /**
     * Used for NORMAL and CHAIN. The five warning and route aspects all collapse to a single
     * steady yellow with no route lamps lit. Anything else, such as CLEAR or ROUTES_CLEAR, shows
     * green on lamp 2.
     */
    private static SignalDisplayState calculateBal(SignalAspect aspect, boolean hasBalCompanion) {
        if (!hasBalCompanion) {
            return switch (aspect) {
                case WARNING,
                     MAIN_ROUTE_ONLY,
                     MAIN_ROUTE_ONLY_WARNING,
                     DIVERTED_ROUTE_ONLY,
                     DIVERTED_ROUTE_ONLY_WARNING -> state(
                    SignalLampColor.OFF,
                    SignalLampColor.YELLOW,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF
                );
                default -> state(
                    SignalLampColor.OFF,
                    SignalLampColor.GREEN,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF
                );
            };
        }

        // With a companion the yellow moves from lamp 2 to lamp 4 while green stays on lamp 2. For
        // example, WARNING gives lamps 1 to 6 as OFF, OFF, OFF, YELLOW, OFF, OFF.
        return switch (aspect) {
            case WARNING,
                 MAIN_ROUTE_ONLY,
                 MAIN_ROUTE_ONLY_WARNING,
                 DIVERTED_ROUTE_ONLY,
                 DIVERTED_ROUTE_ONLY_WARNING -> state(
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
            default -> state(
                SignalLampColor.OFF,
                SignalLampColor.GREEN,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        };
    }

    /**
     * Shows the route on lamps 5 and 6 together: flashing yellow for MAIN_ROUTE_ONLY and steady
     * yellow for DIVERTED_ROUTE_ONLY. The _WARNING variants add the same yellow that WARNING shows
     * alone, on lamp 4 with a BAL companion or on lamp 2 without one, so route and warning lamps
     * never overlap.
     */
    private static SignalDisplayState calculateBifurcation(SignalAspect aspect, SignalCompanionLayout layout) {
        final boolean hasBalCompanion = layout.hasBalCompanion();

        return switch (aspect) {
            case WARNING -> {
                if (hasBalCompanion) {
                    yield state(
                        SignalLampColor.OFF,
                        SignalLampColor.OFF,
                        SignalLampColor.OFF,
                        SignalLampColor.YELLOW,
                        SignalLampColor.OFF,
                        SignalLampColor.OFF
                    );
                }

                yield state(
                    SignalLampColor.OFF,
                    SignalLampColor.YELLOW,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF
                );
            }
            // Without a warning the companion makes no difference, so hasBalCompanion is not read
            // for this aspect.
            case MAIN_ROUTE_ONLY -> state(
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.YELLOW_FLASHING
            );
            case MAIN_ROUTE_ONLY_WARNING -> hasBalCompanion
                ? state(
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.YELLOW_FLASHING
            )
                : state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.YELLOW_FLASHING
            );
            case DIVERTED_ROUTE_ONLY -> state(
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.YELLOW
            );
            case DIVERTED_ROUTE_ONLY_WARNING -> hasBalCompanion
                ? state(
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.YELLOW,
                SignalLampColor.YELLOW
            )
                : state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.YELLOW
            );
            case ROUTES_CLEAR -> state(
                SignalLampColor.OFF,
                SignalLampColor.GREEN,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
            // Any aspect not listed, such as CLEAR, shows green on lamp 2, as ROUTES_CLEAR does.
            default -> state(
                SignalLampColor.OFF,
                SignalLampColor.GREEN,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        };
    }

    /**
     * Uses lamps 2 and 6 as its route pair, flashing yellow for the main route and steady yellow
     * for the diverted one. Because lamp 2 belongs to that pair, the warning yellow can only be
     * shown separately on lamp 4 when a BAL companion exists. Without a companion, each _WARNING
     * aspect looks the same as its plain route aspect.
     */
    private static SignalDisplayState calculateRalentissement(SignalAspect aspect, SignalCompanionLayout layout) {
        final boolean hasBalCompanion = layout.hasBalCompanion();

        return switch (aspect) {
            case WARNING -> {
                if (hasBalCompanion)
                    yield state(
                        SignalLampColor.OFF,
                        SignalLampColor.OFF,
                        SignalLampColor.OFF,
                        SignalLampColor.YELLOW,
                        SignalLampColor.OFF,
                        SignalLampColor.OFF
                    );
                yield state(
                    SignalLampColor.OFF,
                    SignalLampColor.YELLOW,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF
                );
            }
            case MAIN_ROUTE_ONLY -> state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING
            );
            // Example: with a companion this gives OFF, YELLOW_FLASHING, OFF, YELLOW, OFF,
            // YELLOW_FLASHING. Without one it gives OFF, YELLOW_FLASHING, OFF, OFF, OFF,
            // YELLOW_FLASHING, identical to MAIN_ROUTE_ONLY.
            case MAIN_ROUTE_ONLY_WARNING -> hasBalCompanion
                ? state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING
            )
                : state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING
            );
            case DIVERTED_ROUTE_ONLY -> state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW
            );
            case DIVERTED_ROUTE_ONLY_WARNING -> hasBalCompanion
                ? state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW
            )
                : state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.YELLOW
            );
            case ROUTES_CLEAR -> state(
                SignalLampColor.OFF,
                SignalLampColor.GREEN,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
            default -> state(
                SignalLampColor.OFF,
                SignalLampColor.GREEN,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        };
    }

    /**
     * Once DARK and CLOSED are excluded, MANOEUVRE ignores the aspect and the companion layout:
     * every other aspect shows white on lamp 2.
     */
    private static SignalDisplayState calculateManoeuvreOpen() {
        return state(
            SignalLampColor.OFF,
            SignalLampColor.WHITE,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF
        );
    }

    /**
     * Has no route lamps. MAIN_ROUTE_ONLY is checked first and gives flashing yellow on lamp 2
     * even with a companion. The warning and diverted aspects give steady yellow, on lamp 4 with a
     * companion and on lamp 2 without one, and everything else is green on lamp 2.
     */
    private static SignalDisplayState calculateBapr(SignalAspect aspect, boolean hasBalCompanion) {
        if (aspect == SignalAspect.MAIN_ROUTE_ONLY) {
            return state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW_FLASHING,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        }

        if (aspect == SignalAspect.WARNING
            || aspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING
            || aspect == SignalAspect.DIVERTED_ROUTE_ONLY
            || aspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING) {
            if (hasBalCompanion)
                return state(
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF,
                    SignalLampColor.YELLOW,
                    SignalLampColor.OFF,
                    SignalLampColor.OFF
                );
            return state(
                SignalLampColor.OFF,
                SignalLampColor.YELLOW,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF,
                SignalLampColor.OFF
            );
        }

        return state(
            SignalLampColor.OFF,
            SignalLampColor.GREEN,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF,
            SignalLampColor.OFF
        );
    }

    /**
     * The arguments map to lamp1 through lamp6 by position, so swapping two arguments moves a
     * colour to another lamp without any compile error.
     */
    private static SignalDisplayState state(
        SignalLampColor lamp1,
        SignalLampColor lamp2,
        SignalLampColor lamp3,
        SignalLampColor lamp4,
        SignalLampColor lamp5,
        SignalLampColor lamp6
    ) {
        return new SignalDisplayState(lamp1, lamp2, lamp3, lamp4, lamp5, lamp6);
    }
}
