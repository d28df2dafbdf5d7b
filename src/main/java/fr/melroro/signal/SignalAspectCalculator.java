/*
 * Works out, for each side of a signal boundary, the aspect to display and the logical Create
 * state to keep, then writes both in place into the cached state pair and into the boundary.
 * applyAspects runs applyAspectForSide once per side, and that method branches on the side's
 * stored mode. The helpers look downstream with SignalPropagator.collectChainedSignals and read
 * the modes, cached states and aspects stored on the next boundaries through SignalModeHolder and
 * SignalAspectHolder. Results therefore reflect whatever those boundaries last stored. Recursion
 * through CHAIN signals carries a set of visited boundary ids, so a loop of chains ends instead of
 * recursing forever.
 */
package fr.melroro.signal;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;
import com.simibubi.create.content.trains.signal.SignalPropagator;
import com.simibubi.create.foundation.utility.Couple;

import fr.melroro.config.ConfigManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SignalAspectCalculator {
    private SignalAspectCalculator() {
    }

    /**
     * A null argument makes the call do nothing. The false side is processed first, then the true
     * side, and each side reads and writes only its own entry of cachedStates.
     */
    public static void applyAspects(TrackGraph graph, SignalBoundary boundary,
            Couple<SignalBlockEntity.SignalState> cachedStates, SignalModeStorage modeStorage) {
        if (graph == null || boundary == null || cachedStates == null || modeStorage == null) {
            return;
        }

        applyAspectForSide(graph, boundary, cachedStates, modeStorage, false);
        applyAspectForSide(graph, boundary, cachedStates, modeStorage, true);
    }

    private static void applyAspectForSide(TrackGraph graph, SignalBoundary boundary,
            Couple<SignalBlockEntity.SignalState> cachedStates, SignalModeStorage modeStorage, boolean side) {
        // A missing mode or state leaves that side's state and aspect untouched, and so does
        // INVALID just below.
        SignalMode mode = modeStorage.getMode(side);
        SignalBlockEntity.SignalState currentState = cachedStates.get(side);
        if (mode == null || currentState == null) {
            return;
        }

        if (currentState == SignalBlockEntity.SignalState.INVALID) {
            return;
        }

        // CHAIN is excluded because its display mode is copied later from the signal it repeats.
        if (mode != SignalMode.CHAIN) {
            setDisplayMode(boundary, side, mode);
        }

        // For MANOEUVRE, YELLOW is raised to GREEN before the aspect is chosen, so a manoeuvre
        // never shows a warning. For example, YELLOW gives GREEN with MANOEUVRE_OPEN, and RED
        // stays RED with CLOSED.
        if (mode == SignalMode.MANOEUVRE) {
            if (currentState == SignalBlockEntity.SignalState.YELLOW) {
                cachedStates.set(side, SignalBlockEntity.SignalState.GREEN);
            }
            setAspect(boundary, side,
                    cachedStates.get(side) == SignalBlockEntity.SignalState.RED ? SignalAspect.CLOSED
                            : SignalAspect.MANOEUVRE_OPEN);
            return;
        }

        // BAPR_WARNING takes its state from downstream only and does not consult currentState. A
        // downstream main-route-only restriction gives MAIN_ROUTE_ONLY and a diverted-only
        // restriction gives WARNING, both with YELLOW. A red chained signal gives YELLOW with
        // WARNING, and otherwise the result is GREEN with CLEAR.
        if (mode == SignalMode.BAPR_WARNING) {
            SignalAspect announcedBifurcation = getAnnouncedBifurcationAspect(graph, boundary, side);
            if (announcedBifurcation == SignalAspect.MAIN_ROUTE_ONLY || announcedBifurcation == SignalAspect.MAIN_ROUTE_ONLY_WARNING) {
                cachedStates.set(side, SignalBlockEntity.SignalState.YELLOW);
                setAspect(boundary, side, SignalAspect.MAIN_ROUTE_ONLY);
                return;
            }
            if (announcedBifurcation == SignalAspect.DIVERTED_ROUTE_ONLY || announcedBifurcation == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING) {
                cachedStates.set(side, SignalBlockEntity.SignalState.YELLOW);
                setAspect(boundary, side, SignalAspect.WARNING);
                return;
            }

            if (hasRedSignalAhead(graph, boundary, side)) {
                cachedStates.set(side, SignalBlockEntity.SignalState.YELLOW);
                setAspect(boundary, side, SignalAspect.WARNING);
                return;
            }

            cachedStates.set(side, SignalBlockEntity.SignalState.GREEN);
            setAspect(boundary, side, SignalAspect.CLEAR);
            return;
        }

        if (mode == SignalMode.RALENTISSEMENT) {
            BifurcationDecision decision = resolveRalentissementDecision(graph, boundary, side, currentState);
            cachedStates.set(side, decision.logicalState());
            setAspect(boundary, side, decision.aspect());
            return;
        }

        if (mode == SignalMode.BIFURCATION) {
            BifurcationDecision decision = resolveBifurcationDecision(graph, boundary, side, currentState);
            cachedStates.set(side, decision.logicalState());
            setAspect(boundary, side, decision.aspect());
            return;
        }

        if (mode == SignalMode.CHAIN) {
            // The visited set starts empty on each call, so chains are followed afresh every time
            // this side is evaluated.
            RepeatedSignalDecision repeatedDecision = getRepeatedSignalDecision(graph, boundary, side, new HashSet<>());
            // The display mode copies the mode of the repeated signal. A missing decision, a null
            // mode or a CHAIN mode falls back to NORMAL.
            SignalMode repeatedDisplayMode = repeatedDecision == null ? SignalMode.NORMAL : repeatedDecision.displayMode();
            setDisplayMode(boundary, side,
                    repeatedDisplayMode == null || repeatedDisplayMode == SignalMode.CHAIN ? SignalMode.NORMAL : repeatedDisplayMode);
            boolean repeatsManoeuvre = repeatedDecision != null && isManoeuvreAspect(repeatedDecision.aspect());

            if (isLocallyClosed(boundary, side)) {
                // A forced or occupied local section closes the CHAIN before any repeated decision is applied.
                cachedStates.set(side, SignalBlockEntity.SignalState.RED);
                setAspect(boundary, side, SignalAspect.CLOSED);
                return;
            }

            // A repeated manoeuvre is shown open unless this side or the repeated signal is red.
            if (repeatedDecision != null) {
                // The chain closes if either this side's own Create state or the repeated signal's
                // state is RED. For example, own GREEN with a repeated RED manoeuvre gives RED
                // with CLOSED.
                boolean chainClosed = currentState == SignalBlockEntity.SignalState.RED
                        || repeatedDecision.logicalState() == SignalBlockEntity.SignalState.RED;
                if (repeatsManoeuvre) {
                    if (chainClosed) {
                        cachedStates.set(side, SignalBlockEntity.SignalState.RED);
                        setAspect(boundary, side, SignalAspect.CLOSED);
                    } else {
                        cachedStates.set(side, repeatedDecision.logicalState());
                        setAspect(boundary, side, SignalAspect.MANOEUVRE_OPEN);
                    }
                    return;
                }
                // Non-manoeuvre decisions, from BIFURCATION or RALENTISSEMENT, are copied
                // verbatim, so a chain in front of a bifurcation shows, for example, ROUTES_CLEAR
                // with GREEN.
                cachedStates.set(side, repeatedDecision.logicalState());
                setAspect(boundary, side, repeatedDecision.aspect());
                return;
            }

            // With nothing to repeat, the Create state is kept and only the aspect is derived from
            // it.
            setAspect(boundary, side, SignalAspect.fromCreateState(currentState));
            return;
        }

        // Only modes not handled above reach this point. A downstream BAPR_WARNING whose protected
        // group is occupied forces RED even here, before the NORMAL check, so other modes are also
        // closed.
        if (isProtectedByOccupiedBaprSection(graph, boundary, side)) {
            cachedStates.set(side, SignalBlockEntity.SignalState.RED);
            setAspect(boundary, side, SignalAspect.CLOSED);
            return;
        }

        // Any remaining non-NORMAL mode keeps both the state and the aspect already stored.
        if (mode != SignalMode.NORMAL) {
            return;
        }

        if (currentState == SignalBlockEntity.SignalState.RED) {
            setAspect(boundary, side, SignalAspect.CLOSED);
            return;
        }

        // With approach signals disabled, NORMAL simply mirrors Create's own state.
        if (!ConfigManager.get().enableApproachSignals) {
            setAspect(boundary, side, SignalAspect.fromCreateState(currentState));
            return;
        }

        // A downstream route restriction makes a NORMAL signal show CLEAR and forces GREEN, even
        // when Create reported YELLOW. A downstream repeated signal that is logically RED comes
        // back as CLOSED and gives YELLOW with WARNING.
        SignalAspect announcedBifurcation = getAnnouncedBifurcationAspect(graph, boundary, side);
        if (announcedBifurcation == SignalAspect.MAIN_ROUTE_ONLY
                || announcedBifurcation == SignalAspect.MAIN_ROUTE_ONLY_WARNING
                || announcedBifurcation == SignalAspect.DIVERTED_ROUTE_ONLY
                || announcedBifurcation == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING) {
            cachedStates.set(side, SignalBlockEntity.SignalState.GREEN);
            setAspect(boundary, side, SignalAspect.CLEAR);
            return;
        }
        if (announcedBifurcation == SignalAspect.CLOSED) {
            cachedStates.set(side, SignalBlockEntity.SignalState.YELLOW);
            setAspect(boundary, side, SignalAspect.WARNING);
            return;
        }

        // Only signals chained directly after this side are checked here, not those beyond chains.
        if (hasRedSignalAhead(graph, boundary, side)) {
            cachedStates.set(side, SignalBlockEntity.SignalState.YELLOW);
            setAspect(boundary, side, SignalAspect.WARNING);
            return;
        }

        // No write has happened on this path, so this still reads the original currentState.
        setAspect(boundary, side, SignalAspect.fromCreateState(cachedStates.get(side)));
    }

    /**
     * Decision table over the two resolved outputs, with RED outranking YELLOW. For example, main
     * RED with diverted YELLOW gives YELLOW with DIVERTED_ROUTE_ONLY_WARNING, and both GREEN gives
     * GREEN with ROUTES_CLEAR. fallbackState is used only when the outputs are not usable.
     */
    private static BifurcationDecision resolveBifurcationDecision(TrackGraph graph, SignalBoundary boundary, boolean side,
            SignalBlockEntity.SignalState fallbackState) {
        if (isLocallyClosed(boundary, side)) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.RED, SignalAspect.CLOSED);
        }

        BifurcationPathResolver.Result resolvedOutputs = BifurcationPathResolver.resolve(graph, boundary, side);
        if (!resolvedOutputs.usable()) {
            // INVALID is passed through unchanged, with its derived aspect.
            if (fallbackState == SignalBlockEntity.SignalState.INVALID) {
                return new BifurcationDecision(SignalBlockEntity.SignalState.INVALID, SignalAspect.fromCreateState(fallbackState));
            }
            // Without usable outputs the signal goes dark while staying logically green.
            return new BifurcationDecision(SignalBlockEntity.SignalState.GREEN, SignalAspect.DARK);
        }

        SignalBlockEntity.SignalState mainState = resolvedOutputs.main().state();
        SignalBlockEntity.SignalState divertedState = resolvedOutputs.diverted().state();
        boolean mainClosed = mainState == SignalBlockEntity.SignalState.RED;
        boolean divertedClosed = divertedState == SignalBlockEntity.SignalState.RED;
        boolean mainWarning = mainState == SignalBlockEntity.SignalState.YELLOW;
        boolean divertedWarning = divertedState == SignalBlockEntity.SignalState.YELLOW;

        if (mainClosed && divertedClosed) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.RED, SignalAspect.CLOSED);
        }
        if (mainClosed) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.YELLOW,
                    divertedWarning ? SignalAspect.DIVERTED_ROUTE_ONLY_WARNING : SignalAspect.DIVERTED_ROUTE_ONLY);
        }
        if (divertedClosed) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.YELLOW,
                    mainWarning ? SignalAspect.MAIN_ROUTE_ONLY_WARNING : SignalAspect.MAIN_ROUTE_ONLY);
        }
        if (mainWarning || divertedWarning) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.YELLOW, SignalAspect.WARNING);
        }
        return new BifurcationDecision(SignalBlockEntity.SignalState.GREEN, SignalAspect.ROUTES_CLEAR);
    }

    /**
     * A RALENTISSEMENT side is closed when its own Create state is RED or when the local section
     * is closed. Otherwise it follows the first BIFURCATION found downstream through chains, and
     * falls back to its own state when there is none.
     */
    private static BifurcationDecision resolveRalentissementDecision(TrackGraph graph, SignalBoundary boundary, boolean side,
            SignalBlockEntity.SignalState fallbackState) {
        if (fallbackState == SignalBlockEntity.SignalState.RED || isLocallyClosed(boundary, side)) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.RED, SignalAspect.CLOSED);
        }

        // RALENTISSEMENT is a pre-signal for the next BIFURCATION: it displays the route aspect announced downstream.
        RepeatedSignalDecision downstreamDecision = getRepeatedBifurcationDecision(graph, boundary, side, new HashSet<>());
        if (downstreamDecision == null) {
            return new BifurcationDecision(fallbackState, SignalAspect.fromCreateState(fallbackState));
        }
        // A closed bifurcation ahead is announced as a YELLOW warning, not as CLOSED.
        if (downstreamDecision.logicalState() == SignalBlockEntity.SignalState.RED
                || downstreamDecision.aspect() == SignalAspect.CLOSED) {
            return new BifurcationDecision(SignalBlockEntity.SignalState.YELLOW, SignalAspect.WARNING);
        }

        SignalAspect aspect = downstreamDecision.aspect();
        // announcedAspect comes from the general repeat search, which can stop on a different
        // signal than the bifurcation-only search. A warning variant from either source upgrades
        // the route to its warning form, and the main route is checked first. For example, aspect
        // MAIN_ROUTE_ONLY with announced DIVERTED_ROUTE_ONLY_WARNING becomes
        // MAIN_ROUTE_ONLY_WARNING.
        SignalAspect announcedAspect = getAnnouncedBifurcationAspect(graph, boundary, side);
        boolean warningAnnounced = aspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING
                || aspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING
                || announcedAspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING
                || announcedAspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING;
        if (warningAnnounced) {
            if (aspect == SignalAspect.MAIN_ROUTE_ONLY || aspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING
                    || announcedAspect == SignalAspect.MAIN_ROUTE_ONLY || announcedAspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING) {
                aspect = SignalAspect.MAIN_ROUTE_ONLY_WARNING;
            } else if (aspect == SignalAspect.DIVERTED_ROUTE_ONLY || aspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING
                    || announcedAspect == SignalAspect.DIVERTED_ROUTE_ONLY || announcedAspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING) {
                aspect = SignalAspect.DIVERTED_ROUTE_ONLY_WARNING;
            }
        }

        // Only route aspects are repeated, and the logical state is derived from the aspect.
        // Anything else, such as WARNING or DARK from the bifurcation, falls back to this side's
        // own Create state.
        if (aspect == SignalAspect.ROUTES_CLEAR
                || aspect == SignalAspect.MAIN_ROUTE_ONLY || aspect == SignalAspect.MAIN_ROUTE_ONLY_WARNING
                || aspect == SignalAspect.DIVERTED_ROUTE_ONLY || aspect == SignalAspect.DIVERTED_ROUTE_ONLY_WARNING) {
            return new BifurcationDecision(aspect.toCreateState(), aspect);
        }
        return new BifurcationDecision(fallbackState, SignalAspect.fromCreateState(fallbackState));
    }

    /**
     * Pairs the state written into cachedStates with the aspect written onto the boundary.
     */
    private record BifurcationDecision(SignalBlockEntity.SignalState logicalState, SignalAspect aspect) {
    }

    /**
     * A side is closed when it is forced red or when Create reports its own edge group as
     * occupied, via isOccupiedUnless for this boundary. A missing group id or an unknown group
     * counts as not closed.
     */
    private static boolean isLocallyClosed(SignalBoundary boundary, boolean side) {
        if (boundary.isForcedRed(side)) {
            return true;
        }
        UUID groupId = boundary.groups.get(side);
        if (groupId == null) {
            return false;
        }
        SignalEdgeGroup group = Create.RAILWAYS.signalEdgeGroups.get(groupId);
        return group != null && group.isOccupiedUnless(boundary);
    }

    private static boolean isManoeuvreAspect(SignalAspect aspect) {
        return aspect == SignalAspect.MANOEUVRE_OPEN;
    }

    /**
     * Boundaries that do not implement SignalAspectHolder are skipped without error, so no aspect
     * is stored on them.
     */
    private static void setAspect(SignalBoundary boundary, boolean side, SignalAspect aspect) {
        if (boundary instanceof SignalAspectHolder holder) {
            holder.melroro$setAspect(side, aspect);
        }
    }

    private static void setDisplayMode(SignalBoundary boundary, boolean side, SignalMode mode) {
        if (boundary instanceof SignalAspectHolder holder) {
            // A null mode is stored as NORMAL.
            holder.melroro$setDisplayMode(side, mode == null ? SignalMode.NORMAL : mode);
        }
    }

    /**
     * A signal counts as red when the side recorded in the map has RED in that boundary's
     * cachedStates. Unknown ids, null sides and missing state pairs are ignored.
     */
    private static boolean hasRedSignalAhead(TrackGraph graph, SignalBoundary boundary, boolean side) {
        Map<UUID, Boolean> nextSignals = SignalPropagator.collectChainedSignals(graph, boundary, side);
        if (nextSignals == null || nextSignals.isEmpty()) {
            return false;
        }

        for (Map.Entry<UUID, Boolean> entry : nextSignals.entrySet()) {
            SignalBoundary next = getSignal(graph, entry.getKey());
            Boolean nextSide = entry.getValue();
            if (next != null && nextSide != null && next.cachedStates != null
                    && next.cachedStates.get(nextSide) == SignalBlockEntity.SignalState.RED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing can be repeated or when the repeated signal is a manoeuvre. It
     * returns CLOSED when the repeated logical state is RED, whatever aspect is stored, and
     * otherwise the stored aspect, which may come from a RALENTISSEMENT as well as from a
     * BIFURCATION.
     */
    private static SignalAspect getAnnouncedBifurcationAspect(TrackGraph graph, SignalBoundary boundary, boolean side) {
        RepeatedSignalDecision decision = getRepeatedSignalDecision(graph, boundary, side, new HashSet<>());
        if (decision == null || isManoeuvreAspect(decision.aspect())) {
            return null;
        }
        if (decision.logicalState() == SignalBlockEntity.SignalState.RED) {
            return SignalAspect.CLOSED;
        }
        return decision.aspect();
    }

    private static RepeatedSignalDecision getRepeatedBifurcationDecision(TrackGraph graph, SignalBoundary boundary, boolean side,
            Set<UUID> visited) {
        // Set.add returns false for an id already seen, which stops a chain loop with null.
        if (boundary == null || boundary.id == null || !visited.add(boundary.id)) {
            return null;
        }

        Map<UUID, Boolean> nextSignals = SignalPropagator.collectChainedSignals(graph, boundary, side);
        if (nextSignals == null || nextSignals.isEmpty()) {
            return null;
        }

        // Several downstream signals are allowed here; the first BIFURCATION found, directly or through CHAINs, wins.
        for (Map.Entry<UUID, Boolean> entry : nextSignals.entrySet()) {
            SignalBoundary next = getSignal(graph, entry.getKey());
            Boolean nextSide = entry.getValue();
            // Non-BIFURCATION, non-CHAIN signals are skipped here, whereas the general repeat
            // search stops on them.
            if (next == null || nextSide == null || !(next instanceof SignalModeHolder modeHolder)) {
                continue;
            }

            SignalMode nextMode = modeHolder.melroro$getMode(nextSide);
            if (nextMode == SignalMode.CHAIN) {
                RepeatedSignalDecision fromChain = getRepeatedBifurcationDecision(graph, next, nextSide, visited);
                if (fromChain != null) {
                    return fromChain;
                }
                continue;
            }
            if (nextMode != SignalMode.BIFURCATION) {
                continue;
            }

            SignalBlockEntity.SignalState logicalState = next.cachedStates == null ? null : next.cachedStates.get(nextSide);
            SignalAspect aspect = null;
            if (next instanceof SignalAspectHolder aspectHolder) {
                aspect = aspectHolder.melroro$getAspect(nextSide);
            }
            // When only one of state or aspect is stored, the other is derived from it. When
            // neither is stored, this entry is skipped.
            if (logicalState == null && aspect == null) {
                continue;
            }
            if (logicalState == null) {
                logicalState = aspect.toCreateState();
            }
            if (aspect == null) {
                aspect = SignalAspect.fromCreateState(logicalState);
            }
            return new RepeatedSignalDecision(logicalState, aspect, SignalMode.BIFURCATION);
        }
        return null;
    }

    /**
     * Entries are handled in the map's iteration order, and the first MANOEUVRE, BIFURCATION,
     * RALENTISSEMENT or productive CHAIN entry decides. Any other mode, for example NORMAL, ends
     * the search at once with null.
     */
    private static RepeatedSignalDecision getRepeatedSignalDecision(TrackGraph graph, SignalBoundary boundary, boolean side,
            Set<UUID> visited) {
        if (boundary == null || boundary.id == null || !visited.add(boundary.id)) {
            return null;
        }

        Map<UUID, Boolean> nextSignals = SignalPropagator.collectChainedSignals(graph, boundary, side);
        if (nextSignals == null || nextSignals.isEmpty()) {
            return null;
        }

        // Manoeuvres are repeated only when this level has exactly one next signal, whether the
        // manoeuvre is found directly or through a chain.
        boolean hasSingleNextSignal = nextSignals.size() == 1;

        for (Map.Entry<UUID, Boolean> entry : nextSignals.entrySet()) {
            SignalBoundary next = getSignal(graph, entry.getKey());
            Boolean nextSide = entry.getValue();
            if (next == null || nextSide == null || !(next instanceof SignalModeHolder modeHolder)) {
                continue;
            }

            SignalMode nextMode = modeHolder.melroro$getMode(nextSide);
            if (nextMode == SignalMode.MANOEUVRE) {
                // A manoeuvre is only repeated when it is the sole downstream signal.
                if (!hasSingleNextSignal) {
                    return null;
                }
                SignalBlockEntity.SignalState logicalState = next.cachedStates == null ? null : next.cachedStates.get(nextSide);
                SignalAspect aspect = null;
                if (next instanceof SignalAspectHolder aspectHolder) {
                    aspect = aspectHolder.melroro$getAspect(nextSide);
                }
                if (logicalState == null && aspect == null) {
                    return null;
                }
                if (logicalState == null) {
                    logicalState = aspect.toCreateState();
                }
                // A stored aspect that is not a manoeuvre aspect, or a missing aspect, is rebuilt
                // from the state: RED gives CLOSED, and anything else gives MANOEUVRE_OPEN.
                if (!isManoeuvreAspect(aspect)) {
                    aspect = logicalState == SignalBlockEntity.SignalState.RED ? SignalAspect.CLOSED : SignalAspect.MANOEUVRE_OPEN;
                }
                // A repeated manoeuvre never shows an approach warning: YELLOW becomes GREEN/MANOEUVRE_OPEN.
                if (logicalState == SignalBlockEntity.SignalState.YELLOW) {
                    logicalState = SignalBlockEntity.SignalState.GREEN;
                    aspect = SignalAspect.MANOEUVRE_OPEN;
                }
                return new RepeatedSignalDecision(logicalState, aspect, SignalMode.MANOEUVRE);
            }
            if (nextMode == SignalMode.BIFURCATION || nextMode == SignalMode.RALENTISSEMENT) {
                SignalBlockEntity.SignalState logicalState = next.cachedStates == null ? null : next.cachedStates.get(nextSide);
                SignalAspect aspect = null;
                if (next instanceof SignalAspectHolder aspectHolder) {
                    aspect = aspectHolder.melroro$getAspect(nextSide);
                }
                // Unlike the bifurcation-only search, missing state and missing aspect here end
                // the whole search instead of trying the next entry.
                if (logicalState == null && aspect == null) {
                    return null;
                }
                if (logicalState == null) {
                    logicalState = aspect.toCreateState();
                }
                if (aspect == null) {
                    aspect = SignalAspect.fromCreateState(logicalState);
                }
                return new RepeatedSignalDecision(logicalState, aspect, nextMode);
            }
            if (nextMode != SignalMode.CHAIN) {
                return null;
            }
            // A chain that yields nothing lets the loop go on to the next entry.
            RepeatedSignalDecision fromChain = getRepeatedSignalDecision(graph, next, nextSide, visited);
            if (fromChain != null) {
                if (isManoeuvreAspect(fromChain.aspect()) && !hasSingleNextSignal) {
                    return null;
                }
                return fromChain;
            }
        }
        return null;
    }

    /**
     * displayMode records which mode produced the decision, so a CHAIN can copy it as its display
     * mode.
     */
    private record RepeatedSignalDecision(SignalBlockEntity.SignalState logicalState, SignalAspect aspect, SignalMode displayMode) {
    }

    /**
     * Only the first downstream BAPR_WARNING side in iteration order is consulted. If it has no
     * group id, or its group is unknown, the result is false without looking at later entries.
     */
    public static boolean isProtectedByOccupiedBaprSection(TrackGraph graph, SignalBoundary currentBoundary, boolean currentSide) {
        Map<UUID, Boolean> nextSignals = SignalPropagator.collectChainedSignals(graph, currentBoundary, currentSide);
        if (nextSignals == null || nextSignals.isEmpty()) {
            return false;
        }

        // The first downstream BAPR_WARNING signal decides: an occupied protected group closes this signal.
        for (Map.Entry<UUID, Boolean> entry : nextSignals.entrySet()) {
            SignalBoundary warningBoundary = getSignal(graph, entry.getKey());
            Boolean warningSide = entry.getValue();
            if (warningBoundary == null || warningSide == null || !(warningBoundary instanceof SignalModeHolder modeHolder)) {
                continue;
            }
            if (modeHolder.melroro$getMode(warningSide) == SignalMode.BAPR_WARNING) {
                UUID protectedGroupId = warningBoundary.groups.get(warningSide);
                if (protectedGroupId == null) {
                    return false;
                }
                SignalEdgeGroup protectedGroup = Create.RAILWAYS.signalEdgeGroups.get(protectedGroupId);
                if (protectedGroup == null) {
                    return false;
                }
                return protectedGroup.isOccupiedUnless(warningBoundary);
            }
        }
        return false;
    }

    /**
     * Looks the id up as a SIGNAL edge point of this graph. A null id gives null without a lookup.
     */
    private static SignalBoundary getSignal(TrackGraph graph, UUID signalId) {
        if (signalId == null) {
            return null;
        }
        return graph.getPoint(EdgePointType.SIGNAL, signalId);
    }
}
