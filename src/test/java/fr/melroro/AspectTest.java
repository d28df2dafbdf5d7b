/*
 * Each test builds a small track layout in a TestWorld, marks sections occupied, runs railway
 * ticks, and then reads the aspect a boundary reports through its SignalAspectHolder view next to
 * Create's cached signal state. An aspect can depend on the aspect of a signal further ahead,
 * which is only refreshed on a tick. For that reason the tests tick several times before reading a
 * result that comes from a signal past the next one. JUnit makes a new instance for each test
 * method, so the world field is fresh in every test.
 */
package fr.melroro;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity.SignalState;
import com.simibubi.create.content.trains.signal.SignalBoundary;

import fr.melroro.config.ConfigManager;
import fr.melroro.registry.MelroRoBlocks;
import fr.melroro.signal.SignalAspect;
import fr.melroro.signal.SignalAspectCalculator;
import fr.melroro.signal.SignalAspectHolder;
import fr.melroro.signal.SignalDisplayHolder;
import fr.melroro.signal.SignalDisplayState;
import fr.melroro.signal.SignalLampColor;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;
import fr.melroro.signal.SignalModeStorage;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Aspects computed on each railway tick from the track ahead, and the lamps a signal block shows. */
class AspectTest {
    private final TestWorld world = new TestWorld();
    /**
     * Reads the aspect on the boundary's primary side (the true side) by casting the Create
     * boundary to the SignalAspectHolder interface.
     */
    private static SignalAspect aspect(SignalBoundary boundary) {
        return ((SignalAspectHolder) boundary).melroro$getAspect(true);
    }

    @Test
    void normalClosesOnItsSectionAndWarnsBeforeRed() {
        List<SignalBoundary> line = world.line(SignalMode.NORMAL, SignalMode.NORMAL);
        // Occupying the section guarded by the first signal closes that signal itself.
        world.occupy(line.get(0), true);
        world.tick(2);
        assertEquals(SignalAspect.CLOSED, aspect(line.get(0)));

        world.clearTrains();
        // With only the next section occupied, the first signal warns of the red ahead, and
        // Create's own state for it becomes YELLOW.
        world.occupy(line.get(1), true);
        world.tick(2);
        assertEquals(SignalAspect.WARNING, aspect(line.get(0)));
        assertEquals(SignalState.YELLOW, line.get(0).cachedStates.get(true));

        // The config object is shared and changed in memory here. With approach signals off, the
        // same occupancy gives CLEAR and GREEN after the next ticks.
        ConfigManager.get().enableApproachSignals = false;
        world.tick(2);
        assertEquals(SignalAspect.CLEAR, aspect(line.get(0)));
        assertEquals(SignalState.GREEN, line.get(0).cachedStates.get(true));
    }

    @Test
    void chainRepeatsAManoeuvreAheadAndClosesOnItsSection() {
        // No trains are present. The first CHAIN signal takes on the manoeuvre aspect from two
        // signals ahead and reports MANOEUVRE as its display mode.
        List<SignalBoundary> line = world.line(SignalMode.CHAIN, SignalMode.CHAIN, SignalMode.MANOEUVRE);
        world.tick(3);
        assertEquals(SignalAspect.MANOEUVRE_OPEN, aspect(line.get(0)));
        assertEquals(SignalMode.MANOEUVRE, ((SignalAspectHolder) line.get(0)).melroro$getDisplayMode(true));

        world.occupy(line.get(0), true);
        // One tick is enough when the signal's own section is occupied, because nothing further
        // ahead has to settle.
        world.tick(1);
        assertEquals(SignalAspect.CLOSED, aspect(line.get(0)));

        // A separate world keeps the junction's graph apart from the line above. Once junction[0]
        // is set to CHAIN, it repeats the diverted aspect of the bifurcation ahead and displays
        // the BIFURCATION mode.
        TestWorld junctionWorld = new TestWorld();
        SignalBoundary[] junction = junctionWorld.junction(true);
        ((SignalModeHolder) junction[0]).melroro$setMode(true, SignalMode.CHAIN);
        junctionWorld.occupy(junction[2], true);
        junctionWorld.tick(4);
        assertEquals(SignalAspect.DIVERTED_ROUTE_ONLY, aspect(junction[0]));
        assertEquals(SignalMode.BIFURCATION, ((SignalAspectHolder) junction[0]).melroro$getDisplayMode(true));
    }

    @Test
    void manoeuvreNeverWarns() {
        SignalBoundary signal = world.line(SignalMode.MANOEUVRE).get(0);
        // The mode storage is built here and passed straight to the calculator, together with a
        // YELLOW state forced beforehand. The calculator replaces YELLOW with GREEN and sets
        // MANOEUVRE_OPEN, so a manoeuvre signal never shows a warning.
        SignalModeStorage modes = new SignalModeStorage();
        modes.setMode(true, SignalMode.MANOEUVRE);
        signal.cachedStates.set(true, SignalState.YELLOW);
        SignalAspectCalculator.applyAspects(world.graph, signal, signal.cachedStates, modes);
        assertEquals(SignalState.GREEN, signal.cachedStates.get(true));
        assertEquals(SignalAspect.MANOEUVRE_OPEN, aspect(signal));
    }

    @Test
    void occupiedProtectedSectionForcesTheSignalBeforeItRed() {
        List<SignalBoundary> line = world.line(SignalMode.NORMAL, SignalMode.BAPR_WARNING, SignalMode.NORMAL);
        SignalBoundary bapr = line.get(1);
        // Occupying the section behind the BAPR_WARNING signal forces the signal before it red and
        // CLOSED, not just the BAPR signal.
        world.occupy(bapr, true);
        world.tick(2);
        assertEquals(SignalAspect.CLOSED, aspect(line.get(0)));
        assertTrue(line.get(0).isForcedRed(true));

        // Powering the BAPR signal's block, found at the first position on its primary side,
        // clears the forced-red flag on that boundary.
        world.power(bapr, true, bapr.blockEntities.get(true).keySet().iterator().next());
        assertFalse(bapr.isForcedRed(true));

        world.clearTrains();
        // With trains cleared and only the last section occupied, the BAPR signal warns the same
        // way a normal signal does.
        world.occupy(line.get(2), true);
        world.tick(2);
        assertEquals(SignalAspect.WARNING, aspect(bapr));
    }

    @Test
    void bifurcationCombinesItsExits() {
        // In this layout signals[1] is the bifurcation and signals[2] and signals[3] stand past
        // its two exits. Occupying the exit guarded by signals[2] leaves only the diverted route,
        // shown through Create's YELLOW.
        SignalBoundary[] signals = world.junction(true);
        world.occupy(signals[2], true);
        world.tick(3);
        assertEquals(SignalAspect.DIVERTED_ROUTE_ONLY, aspect(signals[1]));
        assertEquals(SignalState.YELLOW, signals[1].cachedStates.get(true));

        // Once both exits are occupied, the bifurcation closes. Once both are clear again, it
        // shows ROUTES_CLEAR.
        world.occupy(signals[3], true);
        world.tick(3);
        assertEquals(SignalAspect.CLOSED, aspect(signals[1]));

        world.clearTrains();
        world.tick(3);
        assertEquals(SignalAspect.ROUTES_CLEAR, aspect(signals[1]));
    }

    @Test
    void bifurcationWithoutASignalPastAnExitGoesDark() {
        // junction(false) builds the layout without a signal past an exit, and the bifurcation
        // then shows DARK instead of a route aspect.
        SignalBoundary[] signals = world.junction(false);
        world.tick(3);
        assertEquals(SignalAspect.DARK, aspect(signals[1]));
    }

    @Test
    void slowDownRepeatsTheRouteAndItsWarning() {
        SignalBoundary[] signals = world.junction(true);
        // signals[0] sits before the bifurcation and repeats its diverted-only aspect.
        world.occupy(signals[2], true);
        world.tick(4);
        assertEquals(SignalAspect.DIVERTED_ROUTE_ONLY, aspect(signals[0]));

        world.clearTrains();
        // Occupying signals[3] and signals[4] together gives MAIN_ROUTE_ONLY_WARNING at the
        // bifurcation, and the signal before it repeats that aspect.
        world.occupy(signals[3], true);
        world.occupy(signals[4], true);
        world.tick(4);
        assertEquals(SignalAspect.MAIN_ROUTE_ONLY_WARNING, aspect(signals[1]));
        assertEquals(SignalAspect.MAIN_ROUTE_ONLY_WARNING, aspect(signals[0]));
    }

    @Test
    void signalBlockShowsItsSixLamps() {
        SignalBoundary[] signals = world.junction(true);
        world.occupy(signals[3], true);
        world.tick(4);
        // The display state is read from the block entity in the level at the bifurcation's first
        // position. With only exit 3 occupied, lamps 5 and 6 flash yellow and lamps 1 to 4 stay
        // off.
        class_2338 bifurcationPos = signals[1].blockEntities.get(true).keySet().iterator().next();
        SignalDisplayState display = ((SignalDisplayHolder) world.level.method_8321(bifurcationPos)).melroro$getDisplayState();
        assertEquals(new SignalDisplayState(SignalLampColor.OFF, SignalLampColor.OFF, SignalLampColor.OFF,
                SignalLampColor.OFF, SignalLampColor.YELLOW_FLASHING, SignalLampColor.YELLOW_FLASHING), display);

        class_2338 closedPos = signals[3].blockEntities.get(true).keySet().iterator().next();
        SignalBlockEntity closed = (SignalBlockEntity) world.level.method_8321(closedPos);
        assertEquals(SignalLampColor.RED, ((SignalDisplayHolder) closed).melroro$getDisplayState().lamp1());
        assertEquals(SignalLampColor.OFF, ((SignalDisplayHolder) closed).melroro$getDisplayState().lamp3());
        // No tick runs between placing the companion block below the closed signal and reading the
        // display again. The third lamp still turns red, so the display state is worked out on
        // each read.
        world.level.setBlock(closedPos.method_10074(), MelroRoBlocks.SIGNAL_COMPANION.method_9564());
        assertEquals(SignalLampColor.RED, ((SignalDisplayHolder) closed).melroro$getDisplayState().lamp3());
    }
}
