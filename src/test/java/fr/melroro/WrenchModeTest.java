/*
 * Exercises the per-side signal modes on one boundary placed 10 blocks along a 20-block edge, with
 * a signal block on each side of it. Each test gets a new TestWorld under JUnit's default per-test
 * instance. Its constructor clears the shared railway maps and resets the config, so config
 * switches made in one test do not leak into the next. Tests call the block's wrench handler with
 * one player whose action-bar messages collect in a list. They then read state back through the
 * holder interfaces that the boundary and block entities are cast to.
 */
package fr.melroro;

import com.simibubi.create.content.trains.graph.DimensionPalette;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.SignalBlock.SignalType;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;

import fr.melroro.config.ConfigManager;
import fr.melroro.signal.SignalAspect;
import fr.melroro.signal.SignalAspectHolder;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;

import net.minecraft.class_1657;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Wrenching a signal cycles its side's mode; modes live on through save, load and sync. */
class WrenchModeTest {
    private static final class_2338 FRONT = new class_2338(10, 1, 2);
    private static final class_2338 BACK = new class_2338(10, 1, -2);

    private final TestWorld world = new TestWorld();
    private final class_1657 player = new class_1657();
    private final SignalBoundary boundary;

    WrenchModeTest() {
        TrackNode a = world.node(0, 0);
        TrackNode b = world.node(20, 0);
        world.track(a, b);
        boundary = world.boundary(a, b, 10);
        world.signal(boundary, true, FRONT);
        world.signal(boundary, false, BACK);
    }

    /**
     * Builds the use context from the state found at pos in the given level, so the same helper
     * can wrench in the server level or in a separate client level.
     */
    private void wrench(class_1937 level, class_2338 pos) {
        TestWorld.SIGNAL.onWrenched(level.method_8320(pos), new class_1838(level, player, pos));
    }

    private SignalMode mode(boolean side) {
        return ((SignalModeHolder) boundary).melroro$getMode(side);
    }

    /**
     * Only side true, where FRONT is registered, moves: NORMAL to CHAIN to RALENTISSEMENT.
     * Create's signal type follows as cross signal, then entry signal, and each wrench adds one
     * message.
     */
    @Test
    void wrenchCyclesTheFacedSideAndTellsThePlayer() {
        wrench(world.level, FRONT);
        assertEquals(SignalMode.CHAIN, mode(true));
        assertEquals(SignalType.CROSS_SIGNAL, boundary.types.get(true));
        assertEquals("Signal mode: Chain", player.actionBar.get(0));

        wrench(world.level, FRONT);
        assertEquals(SignalMode.RALENTISSEMENT, mode(true));
        assertEquals(SignalType.ENTRY_SIGNAL, boundary.types.get(true));
        assertEquals("Signal mode: Slow-down", player.actionBar.get(1));
        assertEquals(SignalMode.NORMAL, mode(false));
    }

    /**
     * With manoeuvre signals off, the step after BIFURCATION is BAPR_WARNING. With approach
     * signals off too, NORMAL goes straight to RALENTISSEMENT, passing over the CHAIN reached in
     * the first test.
     */
    @Test
    void disabledModesAreSkipped() {
        ConfigManager.get().enableManoeuvreSignals = false;
        ((SignalModeHolder) boundary).melroro$setMode(true, SignalMode.BIFURCATION);
        wrench(world.level, FRONT);
        assertEquals(SignalMode.BAPR_WARNING, mode(true));

        ConfigManager.get().enableApproachSignals = false;
        wrench(world.level, BACK);
        assertEquals(SignalMode.RALENTISSEMENT, mode(false));
    }

    /**
     * A signal block with no boundary gets the failure message. On a client level nothing changes
     * and no message is added, so the list keeps size one.
     */
    @Test
    void noBoundaryOrClientSideChangesNothing() {
        class_2338 lone = new class_2338(50, 1, 50);
        world.level.setBlock(lone, TestWorld.SIGNAL.method_9564());
        wrench(world.level, lone);
        assertEquals("Unable to switch mode of this Signal", player.actionBar.get(0));

        class_1937 client = new class_1937(true);
        client.setBlock(FRONT, TestWorld.SIGNAL.method_9564());
        wrench(client, FRONT);
        assertEquals(SignalMode.NORMAL, mode(true));
        assertEquals(1, player.actionBar.size());
    }

    /**
     * Both sides get non-default values except side false's display mode, which is left unset so
     * assertRestored can check that it comes back as NORMAL.
     */
    private SignalBoundary configured() {
        SignalModeHolder modes = (SignalModeHolder) boundary;
        SignalAspectHolder aspects = (SignalAspectHolder) boundary;
        modes.melroro$setMode(true, SignalMode.BIFURCATION);
        modes.melroro$setMode(false, SignalMode.MANOEUVRE);
        aspects.melroro$setAspect(true, SignalAspect.MAIN_ROUTE_ONLY);
        aspects.melroro$setAspect(false, SignalAspect.MANOEUVRE_OPEN);
        aspects.melroro$setDisplayMode(true, SignalMode.RALENTISSEMENT);
        return boundary;
    }

    private static void assertRestored(SignalBoundary read) {
        SignalAspectHolder aspects = (SignalAspectHolder) read;
        assertEquals(SignalMode.BIFURCATION, ((SignalModeHolder) read).melroro$getMode(true));
        assertEquals(SignalMode.MANOEUVRE, ((SignalModeHolder) read).melroro$getMode(false));
        assertEquals(SignalAspect.MAIN_ROUTE_ONLY, aspects.melroro$getAspect(true));
        assertEquals(SignalAspect.MANOEUVRE_OPEN, aspects.melroro$getAspect(false));
        assertEquals(SignalMode.RALENTISSEMENT, aspects.melroro$getDisplayMode(true));
        assertEquals(SignalMode.NORMAL, aspects.melroro$getDisplayMode(false));
        assertEquals(SignalType.CROSS_SIGNAL, read.types.get(true));
        assertEquals(SignalType.ENTRY_SIGNAL, read.types.get(false));
    }

    /**
     * After reading the buffer no bytes may remain, so read consumes exactly what write produced.
     * Reading the tag again with the migration flag set is expected to ignore the added fields,
     * leaving NORMAL and CLEAR.
     */
    @Test
    void boundaryKeepsModesThroughTagAndBuffer() {
        class_2487 tag = new class_2487();
        configured().write(tag, new DimensionPalette());
        SignalBoundary fromTag = new SignalBoundary();
        fromTag.read(tag, false, new DimensionPalette());
        assertRestored(fromTag);

        class_2540 buffer = new class_2540();
        configured().write(buffer, new DimensionPalette());
        SignalBoundary fromBuffer = new SignalBoundary();
        fromBuffer.read(buffer, new DimensionPalette());
        assertRestored(fromBuffer);
        assertEquals(0, buffer.readableBytes());

        SignalBoundary migrated = new SignalBoundary();
        migrated.read(tag, true, new DimensionPalette());
        assertEquals(SignalMode.NORMAL, ((SignalModeHolder) migrated).melroro$getMode(true));
        assertEquals(SignalAspect.CLEAR, ((SignalAspectHolder) migrated).melroro$getAspect(true));
    }

    /**
     * The FRONT entity's saved data is loaded into a fresh entity with the same position and
     * state, and all three added fields must survive.
     */
    @Test
    void signalBlockEntityKeepsModeAspectAndDisplayMode() {
        SignalBlockEntity saved = (SignalBlockEntity) world.level.method_8321(FRONT);
        ((SignalModeHolder) saved).melroro$setMode(SignalMode.CHAIN);
        ((SignalAspectHolder) saved).melroro$setAspect(SignalAspect.WARNING);
        ((SignalAspectHolder) saved).melroro$setDisplayMode(SignalMode.BIFURCATION);

        SignalBlockEntity loaded = new SignalBlockEntity(FRONT, saved.method_11010());
        loaded.method_11014(saved.method_38244());
        assertEquals(SignalMode.CHAIN, ((SignalModeHolder) loaded).melroro$getMode());
        assertEquals(SignalAspect.WARNING, ((SignalAspectHolder) loaded).melroro$getAspect());
        assertEquals(SignalMode.BIFURCATION, ((SignalAspectHolder) loaded).melroro$getDisplayMode());
    }

    @Test
    void firstSignalSeedsTheSideAndASecondAdoptsIt() {
        // world.node hands back the nodes the constructor already joined, since addNode reuses a
        // node at an existing location, so addPoint finds the edge. A new location would have no
        // edge to hold the point.
        SignalBoundary fresh = world.boundary(world.node(0, 0), world.node(20, 0), 5);
        world.level.setBlock(new class_2338(5, 1, 3), TestWorld.SIGNAL.method_9564());
        SignalBlockEntity first = (SignalBlockEntity) world.level.method_8321(new class_2338(5, 1, 3));
        ((SignalModeHolder) first).melroro$setMode(SignalMode.RALENTISSEMENT);
        // The first entity's preset mode becomes side true's mode.
        fresh.blockEntityAdded(first, true);
        assertEquals(SignalMode.RALENTISSEMENT, ((SignalModeHolder) fresh).melroro$getMode(true));

        // The second entity, added with no mode set, takes the side's mode and is listed in that
        // side's block-entity map.
        SignalBlockEntity second = world.signal(fresh, true, new class_2338(5, 2, 3));
        assertEquals(SignalMode.RALENTISSEMENT, ((SignalModeHolder) second).melroro$getMode());
        assertTrue(fresh.blockEntities.get(true).containsKey(new class_2338(5, 2, 3)));
    }
}
