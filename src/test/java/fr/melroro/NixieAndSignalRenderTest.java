/*
 * A Create nixie tube is placed south of a signal or a companion block, and the level is ticked.
 * Create's tube renderer then draws into a recording buffer, and the tests check the models and
 * scales drawn. A drawn lamp is a group of three draws: a white mask cube, a glow and a tube
 * model. Create's signal renderer is also run on junction signals to see which models it draws.
 */
package fr.melroro;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlock;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeRenderer;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.SignalRenderer;

import fr.melroro.client.MelroRoClient;
import fr.melroro.registry.MelroRoBlocks;
import fr.melroro.signal.SignalMode;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2741;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4970;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Nixie tubes show the mod's lamps; Create's signal renderer adds each special mode's box. */
class NixieAndSignalRenderTest {
    /**
     * One tube block is shared by all tests. Each placement uses its default state with the facing
     * changed.
     */
    private static final NixieTubeBlock NIXIE = new NixieTubeBlock(new class_4970.class_2251());

    /** A tube south of the block at pos, facing away from it; what it draws. */
    private static List<class_4588.Draw> tubeBeside(class_1937 level, class_2338 pos) {
        // The tube goes one block south and faces south. The level ticks once before the tube's
        // block entity is drawn at full packed light.
        class_2338 tubePos = pos.method_10093(class_2350.field_11035);
        level.setBlock(tubePos, NIXIE.method_9564().method_11657(class_2741.field_12481, class_2350.field_11035));
        level.tick();
        class_4588 buffer = new class_4588();
        new NixieTubeRenderer(null).method_3569((NixieTubeBlockEntity) level.method_8321(tubePos), 0, new class_4587(),
                type -> buffer, 0xF000F0, 0);
        return buffer.draws;
    }

    private static List<class_4588.Draw> tubeOnSignal(SignalMode mode, boolean occupied) {
        // Each call uses a fresh world with a single signal of the given mode, optionally
        // occupied, ticked twice before the tube is placed.
        TestWorld world = new TestWorld();
        SignalBoundary signal = world.line(mode).get(0);
        if (occupied) {
            world.occupy(signal, true);
        }
        world.tick(2);
        return tubeBeside(world.level, signal.blockEntities.get(true).keySet().iterator().next());
    }

    private static void assertLamp(List<class_4588.Draw> draws, int first, Vector3f mask, Vector3f glow, Object glowModel,
                                   Object tubeModel) {
        // Checks the group of three draws that starts at index first: the white mask cube and its
        // scale, the glow model and its scale, then the tube model.
        assertEquals(AllPartialModels.SIGNAL_WHITE_CUBE, draws.get(first).model());
        assertEquals(mask, draws.get(first).scale());
        assertEquals(glowModel, draws.get(first + 1).model());
        assertEquals(glow, draws.get(first + 1).scale());
        assertEquals(tubeModel, draws.get(first + 2).model());
    }

    @Test
    void tubeShowsTheSignalsLampsInTheModsColoursAndShapes() {
        List<class_4588.Draw> closed = tubeOnSignal(SignalMode.NORMAL, true);
        // A closed normal signal gives 4 draws, the lamp group starting at index 1. The lamp is a
        // wide bar, with mask (4, 1, 1) and glow (5.125, 2, 2), so each axis grows by 1.125 on the
        // long side and 1 on the others.
        assertEquals(4, closed.size());
        assertLamp(closed, 1, new Vector3f(4, 1, 1), new Vector3f(5.125f, 2, 2), AllPartialModels.SIGNAL_RED_GLOW,
                AllPartialModels.SIGNAL_RED);

        // A clear manoeuvre signal gives a tall white bar, mask (1, 4, 1), raised by 0.25.
        // Occupied, it turns into a wide bar drawn with the mod's violet models.
        List<class_4588.Draw> open = tubeOnSignal(SignalMode.MANOEUVRE, false);
        assertEquals(4, open.size());
        assertLamp(open, 1, new Vector3f(1, 4, 1), new Vector3f(2, 5.125f, 2), AllPartialModels.SIGNAL_WHITE_GLOW,
                AllPartialModels.SIGNAL_WHITE);
        assertEquals(0.25f, open.get(1).pose().getTranslation(new Vector3f()).y);

        List<class_4588.Draw> violet = tubeOnSignal(SignalMode.MANOEUVRE, true);
        assertLamp(violet, 1, new Vector3f(4, 1, 1), new Vector3f(5.125f, 2, 2), MelroRoClient.VIOLET_SIGNAL_GLOW,
                MelroRoClient.VIOLET_SIGNAL_TUBE);
    }

    @Test
    void tubeOnACompanionFlashesItsYellowLamps() {
        class_1937 client = new class_1937(true);
        class_2338 companionPos = new class_2338(0, 1, 0);
        // The tube is placed before the companion block. The companion has no master and takes
        // both flashing yellow lamps straight from the tag.
        client.setBlock(companionPos.method_10093(class_2350.field_11035),
                NIXIE.method_9564().method_11657(class_2741.field_12481, class_2350.field_11035));
        client.setBlock(companionPos, MelroRoBlocks.SIGNAL_COMPANION.method_9564());
        class_2487 lamps = new class_2487();
        lamps.method_10582("BetterSignals2UpperLamp", "YELLOW_FLASHING");
        lamps.method_10582("BetterSignals2LowerLamp", "YELLOW_FLASHING");
        client.method_8321(companionPos).method_11014(lamps);

        for (int tick = 0; tick < 4; tick++) {
            client.tick();
        }
        List<class_4588.Draw> lit = tubeBeside(client, companionPos);
        // After 4 ticks both lamps are lit: 7 draws, that is 1 plus 3 for each lamp. Index 2 is
        // the first lamp's yellow glow.
        assertEquals(7, lit.size());
        assertEquals(AllPartialModels.SIGNAL_YELLOW_GLOW, lit.get(2).model());
        for (int tick = 0; tick < 9; tick++) {
            client.tick();
        }
        // After 9 more ticks only 1 draw remains, so both flashing lamps are in their dark phase
        // together.
        assertEquals(1, tubeBeside(client, companionPos).size());
    }

    @Test
    void signalRendererAddsTheBoxOfSpecialModes() {
        TestWorld world = new TestWorld();
        SignalBoundary[] junction = world.junction(true);
        world.tick(3);
        // No trains are placed, so these are the signals' idle models. The bifurcation signal
        // draws the mod's box before Create's white model, and the exit signal draws only the
        // white model.
        assertEquals(List.of(MelroRoClient.BIFURCATION_SIGNAL_BOX, AllPartialModels.SIGNAL_WHITE), drawn(world, junction[1]));
        assertEquals(List.of(AllPartialModels.SIGNAL_WHITE), drawn(world, junction[2]));
    }

    private static List<Object> drawn(TestWorld world, SignalBoundary signal) {
        // Renders the block entity at the signal's first primary-side position and returns the
        // drawn models in draw order.
        class_4588 buffer = new class_4588();
        SignalBlockEntity blockEntity = (SignalBlockEntity) world.level.method_8321(
                signal.blockEntities.get(true).keySet().iterator().next());
        new SignalRenderer(null).method_3569(blockEntity, 0, new class_4587(), type -> buffer, 0xF000F0, 0);
        return buffer.draws.stream().map(class_4588.Draw::model).toList();
    }
}
