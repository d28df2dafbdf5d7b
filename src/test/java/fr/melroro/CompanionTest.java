/*
 * The companion block is tested against signals built in a TestWorld. For each placement the tests
 * check the link it forms: its type, the master signal position and the two lamp colours it
 * mirrors. The link is carried through saved NBT and a client update packet. The registered
 * renderer then draws the lamps across client ticks to show flashing. The blockstate and model
 * JSON are read from the resources to prove that no model element covers a drawn lamp in any of
 * the four facings.
 */
package fr.melroro;

import com.simibubi.create.content.trains.signal.SignalBoundary;

import fr.melroro.block.SignalCompanionBlock;
import fr.melroro.block.entity.SignalCompanionBlockEntity;
import fr.melroro.registry.MelroRoBlockEntities;
import fr.melroro.registry.MelroRoBlocks;
import fr.melroro.signal.SignalCompanionType;
import fr.melroro.signal.SignalLampColor;
import fr.melroro.signal.SignalMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_827;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The companion lamp block: placed by a signal, linked to it, saved, synced and drawn. */
class CompanionTest {
    /**
     * The field is not final because some tests swap in a fresh world to build a second layout.
     */
    private TestWorld world = new TestWorld();

    private static class_2338 posOf(SignalBoundary boundary) {
        // Takes the first block position on the boundary's primary side, which is where the tests'
        // signal blocks stand.
        return boundary.blockEntities.get(true).keySet().iterator().next();
    }

    private SignalCompanionBlockEntity place(class_2338 pos) {
        // Places the block through the level, passing north as the placement direction. The block
        // entity the level then holds at that position is returned.
        world.level.placeBlock(pos, MelroRoBlocks.SIGNAL_COMPANION, class_2350.field_11043);
        return (SignalCompanionBlockEntity) world.level.method_8321(pos);
    }

    private static void assertLink(SignalCompanionBlockEntity companion, SignalCompanionType type, class_2338 master,
                                   SignalLampColor upper, SignalLampColor lower) {
        assertEquals(type, companion.getCompanionType());
        assertEquals(master, companion.getMasterPos());
        assertEquals(upper, companion.getUpperLamp());
        assertEquals(lower, companion.getLowerLamp());
    }

    /** A normal signal warning of a red one ahead. */
    private class_2338 warningSignal() {
        // Occupying the second section and ticking three times leaves the first signal on WARNING,
        // so a companion linked to it mirrors a yellow lower lamp.
        List<SignalBoundary> line = world.line(SignalMode.NORMAL, SignalMode.NORMAL);
        world.occupy(line.get(1), true);
        world.tick(3);
        return posOf(line.get(0));
    }

    @Test
    void placementLinksByPositionAndMode() {
        class_2338 signal = warningSignal();
        SignalCompanionBlockEntity below = place(signal.method_10074());
        // Placed below the warning signal, the block ends up facing south and links as BAL: the
        // upper lamp is off and the lower lamp is yellow.
        assertEquals(class_2350.field_11035, below.method_11010().method_11654(SignalCompanionBlock.FACING));
        assertLink(below, SignalCompanionType.BAL, signal, SignalLampColor.OFF, SignalLampColor.YELLOW);
        // A block south of the signal, not below it, stays unlinked, so the link depends on where
        // the block stands.
        assertLink(place(signal.method_10093(class_2350.field_11035)), SignalCompanionType.NONE, null,
                SignalLampColor.OFF, SignalLampColor.OFF);

        world = new TestWorld();
        SignalBoundary[] junction = world.junction(true);
        world.occupy(junction[3], true);
        world.tick(4);
        class_2338 bifurcation = posOf(junction[1]);
        // Beside a bifurcation, the block links as BRANCH and copies both flashing yellow lamps.
        assertLink(place(bifurcation.method_10093(class_2350.field_11035)), SignalCompanionType.BRANCH, bifurcation,
                SignalLampColor.YELLOW_FLASHING, SignalLampColor.YELLOW_FLASHING);

        // Even directly below, manoeuvre and BAPR_WARNING signals give no link, so the master's
        // mode decides as well as the position.
        for (SignalMode mode : new SignalMode[]{SignalMode.MANOEUVRE, SignalMode.BAPR_WARNING}) {
            world = new TestWorld();
            class_2338 pos = posOf(world.line(mode).get(0));
            world.tick(2);
            assertLink(place(pos.method_10074()), SignalCompanionType.NONE, null, SignalLampColor.OFF, SignalLampColor.OFF);
        }
    }

    @Test
    void lampsFollowTheMasterAndTheLinkEndsWithIt() {
        List<SignalBoundary> line = world.line(SignalMode.NORMAL);
        world.tick(2);
        class_2338 signal = posOf(line.get(0));
        SignalCompanionBlockEntity companion = place(signal.method_10074());
        // While the signal is clear, both companion lamps stay off.
        assertLink(companion, SignalCompanionType.BAL, signal, SignalLampColor.OFF, SignalLampColor.OFF);

        world.occupy(line.get(0), true);
        // After the section is occupied and the level ticks, the companion's upper lamp follows
        // the master to red.
        world.tick(10);
        assertLink(companion, SignalCompanionType.BAL, signal, SignalLampColor.RED, SignalLampColor.OFF);

        // Removing the master block clears the link at once, with no tick in between: type NONE,
        // no master, both lamps off.
        world.level.removeBlock(signal);
        assertLink(companion, SignalCompanionType.NONE, null, SignalLampColor.OFF, SignalLampColor.OFF);
    }

    @Test
    void saveLoadAndClientSyncKeepTheLink() {
        class_2338 signal = warningSignal();
        class_2338 pos = signal.method_10074();
        SignalCompanionBlockEntity companion = place(pos);
        class_2680 state = companion.method_11010();

        SignalCompanionBlockEntity loaded = MelroRoBlockEntities.SIGNAL_COMPANION.create(pos, state);
        // A block entity freshly created from the type reads the tag the original writes and gets
        // back the same link.
        loaded.method_11014(companion.method_38244());
        assertLink(loaded, SignalCompanionType.BAL, signal, SignalLampColor.OFF, SignalLampColor.YELLOW);

        class_1937 client = new class_1937(true);
        // The client level needs the same block state at the position before the update packet is
        // handled. The packet then recreates the link there.
        client.setBlock(pos, state);
        companion.getUpdatePacket().handle(client);
        assertLink((SignalCompanionBlockEntity) client.method_8321(pos), SignalCompanionType.BAL, signal,
                SignalLampColor.OFF, SignalLampColor.YELLOW);

        // Reading a tag with an unknown type name and an unknown colour name, and no lower lamp at
        // all, clears the link. The values loaded before are not kept.
        class_2487 unknown = new class_2487();
        unknown.method_10582("BetterSignals2CompanionType", "SIDE");
        unknown.method_10582("BetterSignals2UpperLamp", "BLUE");
        loaded.method_11014(unknown);
        assertLink(loaded, SignalCompanionType.NONE, null, SignalLampColor.OFF, SignalLampColor.OFF);
    }

    @Test
    void rendererDrawsLitLampsOnTheTurnedFaceAndFlashes() {
        class_827<SignalCompanionBlockEntity> renderer =
                BlockEntityRendererRegistry.create(MelroRoBlockEntities.SIGNAL_COMPANION);
        // The companion is built directly, facing east, with no master: the lamps come only from
        // the tag.
        class_2680 east = MelroRoBlocks.SIGNAL_COMPANION.method_9564().method_11657(SignalCompanionBlock.FACING,
                class_2350.field_11034);
        SignalCompanionBlockEntity companion = new SignalCompanionBlockEntity(new class_2338(0, 0, 0), east);
        class_2487 tag = new class_2487();
        tag.method_10582("BetterSignals2UpperLamp", "RED");
        tag.method_10582("BetterSignals2LowerLamp", "YELLOW_FLASHING");
        companion.method_11014(tag);

        class_1937 client = new class_1937(true);
        // The test sets the client level as the current one and ticks it. After 5 ticks both the
        // red lamp and the flashing yellow lamp are drawn, and after 10 more only one is drawn.
        // The current level is set back to null afterwards.
        class_310.method_1551().field_1687 = client;
        for (int tick = 0; tick < 5; tick++) {
            client.tick();
        }
        class_4588 buffer = new class_4588();
        renderer.method_3569(companion, 0, new class_4587(), type -> buffer, 0, 0);
        assertEquals(2, buffer.draws.size());
        assertEquals(class_2246.field_10002.method_9564(), buffer.draws.get(0).model());
        // Seen in the block's own coordinates, both lamps sit near the x = 0 face. The upper lamp
        // is centred at height 0.7 and the lower at 0.3.
        assertEquals(new Vector3f(0.095f, 0.7f, 0.5f).toString(), centre(buffer.draws.get(0)));
        assertEquals(class_2246.field_10205.method_9564(), buffer.draws.get(1).model());
        assertEquals(new Vector3f(0.095f, 0.3f, 0.5f).toString(), centre(buffer.draws.get(1)));

        for (int tick = 0; tick < 10; tick++) {
            client.tick();
        }
        buffer.draws.clear();
        renderer.method_3569(companion, 0, new class_4587(), type -> buffer, 0, 0);
        assertEquals(1, buffer.draws.size());
        class_310.method_1551().field_1687 = null;
    }

    @Test
    void blockModelLeavesTheDrawnLampsUncoveredForEveryFacing() throws IOException {
        class_827<SignalCompanionBlockEntity> renderer =
                BlockEntityRendererRegistry.create(MelroRoBlockEntities.SIGNAL_COMPANION);
        JsonObject variants = resource("blockstates/signal_companion.json").getAsJsonObject("variants");
        Map<class_2350, String> facings = Map.of(class_2350.field_11043, "north", class_2350.field_11034, "east",
                class_2350.field_11035, "south", class_2350.field_11039, "west");
        for (Map.Entry<class_2350, String> facing : facings.entrySet()) {
            JsonObject variant = variants.getAsJsonObject("facing=" + facing.getValue());
            // A blockstate's y is in degrees, so dividing by 90 gives the quarter turns, for
            // example 180 gives 2. A model id written as melroro:name is read from
            // models/name.json.
            int quarterTurns = variant.has("y") ? variant.get("y").getAsInt() / 90 : 0;
            JsonArray elements = resource(variant.get("model").getAsString().replace("melroro:", "models/") + ".json")
                    .getAsJsonArray("elements");

            // Upper red and lower green are both steady colours, so both lamps are drawn on any
            // tick.
            SignalCompanionBlockEntity companion = new SignalCompanionBlockEntity(new class_2338(0, 0, 0),
                    MelroRoBlocks.SIGNAL_COMPANION.method_9564().method_11657(SignalCompanionBlock.FACING,
                            facing.getKey()));
            class_2487 tag = new class_2487();
            tag.method_10582("BetterSignals2UpperLamp", "RED");
            tag.method_10582("BetterSignals2LowerLamp", "GREEN");
            companion.method_11014(tag);
            class_4588 buffer = new class_4588();
            renderer.method_3569(companion, 0, new class_4587(), type -> buffer, 0, 0);
            assertEquals(2, buffer.draws.size());

            for (class_4588.Draw lamp : buffer.draws) {
                // The lamp is a unit block drawn through its pose; in pixels, as the model counts them.
                Vector3f lampFrom = lamp.pose().transformPosition(new Vector3f(0, 0, 0)).mul(16);
                Vector3f lampTo = lamp.pose().transformPosition(new Vector3f(1, 1, 1)).mul(16);
                for (JsonElement element : elements) {
                    Vector3f from = corner(element, "from");
                    Vector3f to = corner(element, "to");
                    // A blockstate's y turns the model a quarter clockwise seen from above (north to east).
                    for (int turn = 0; turn < quarterTurns; turn++) {
                        // One turn sends a corner (x, y, z) to (16 - z, y, x). For example, (2, 0,
                        // 14) becomes (2, 0, 2). After turning, from and to may no longer be the
                        // low and high corners, so overlaps does not assume an order.
                        from.set(16 - from.z, from.y, from.x);
                        to.set(16 - to.z, to.y, to.x);
                    }
                    assertFalse(overlaps(lampFrom, lampTo, from, to),
                            facing.getValue() + ": lamp " + lampFrom + " to " + lampTo + " inside " + from + " to " + to);
                }
            }
        }
    }

    /** Whether two boxes, each given by two opposite corners in any order, share some volume. */
    private static boolean overlaps(Vector3f a, Vector3f b, Vector3f c, Vector3f d) {
        for (int axis = 0; axis < 3; axis++) {
            if (Math.max(Math.min(a.get(axis), b.get(axis)), Math.min(c.get(axis), d.get(axis)))
                    >= Math.min(Math.max(a.get(axis), b.get(axis)), Math.max(c.get(axis), d.get(axis)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a model element's three-number corner array under the given key, such as from or to,
     * in model pixels.
     */
    private static Vector3f corner(JsonElement element, String key) {
        JsonArray xyz = element.getAsJsonObject().getAsJsonArray(key);
        return new Vector3f(xyz.get(0).getAsFloat(), xyz.get(1).getAsFloat(), xyz.get(2).getAsFloat());
    }

    private static JsonObject resource(String path) throws IOException {
        // Paths are relative to the mod's asset folder on the classpath. A missing file makes the
        // reader fail with an exception, so the test errors.
        try (Reader reader = new InputStreamReader(
                CompanionTest.class.getResourceAsStream("/assets/melroro/" + path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String centre(class_4588.Draw draw) {
        // Rounding each coordinate to three decimals before formatting lets the string comparison
        // ignore float error from the pose transform.
        Vector3f centre = draw.pose().transformPosition(new Vector3f(0.5f, 0.5f, 0.5f));
        return new Vector3f(Math.round(centre.x * 1000) / 1000f, Math.round(centre.y * 1000) / 1000f,
                Math.round(centre.z * 1000) / 1000f).toString();
    }
}
