/*
 * The first test drives the train speed HUD: it moves a train entity between client end-of-tick
 * events and reads the text the HUD callback draws. The second builds two track nodes joined by a
 * track, puts a boundary with a signal on each side between them, and checks the sendable signal
 * built from it.
 */
package fr.melroro;

import com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.SignalBoundary;

import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;

import java.util.List;
import java.util.UUID;

import littlechasiu.ctm.TrackWatcher;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The train speed HUD, and the shunting-signal marker sent to Create Track Map. */
class HudAndTrackMapTest {
    private final class_310 client = class_310.method_1551();

    private List<String> tickAndDraw(class_1297 train, double x) {
        // Each call is one client tick. The train moves to the given x, the tick event fires, and
        // the HUD is drawn, so moving 1 block per call is 20 blocks a second, or 72 km/h.
        train.position = new class_243(x, 64, 0);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        class_332 graphics = new class_332(320);
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, 0);
        return graphics.texts;
    }

    @Test
    void hudShowsTheSmoothedSpeedWhileAtTheControls() {
        client.field_1724 = new class_1657();
        client.field_1687 = new class_1937(true);
        class_1297 train = new class_1297();
        ControlsHandler.startControlling(train, new class_2338(0, 64, 0));

        // The first sample reads 0. The next two match a smoothing of 35%: 0.35 × 72 = 25.2, then
        // 25.2 + 0.35 × (72 − 25.2) ≈ 41.6.
        assertEquals(List.of("0.0 km/h"), tickAndDraw(train, 0));
        assertEquals(List.of("25.2 km/h"), tickAndDraw(train, 1));
        assertEquals(List.of("41.6 km/h"), tickAndDraw(train, 2));
        // A jump of 12 blocks in one tick leaves the shown speed at 41.6, so that sample does not
        // move the display.
        assertEquals(List.of("41.6 km/h"), tickAndDraw(train, 14));

        // With this options flag set, the HUD draws nothing. Once the player stops controlling the
        // train it draws nothing either, even after the flag is cleared.
        client.field_1690.field_1842 = true;
        assertEquals(List.of(), tickAndDraw(train, 15));
        client.field_1690.field_1842 = false;
        ControlsHandler.stopControlling();
        assertEquals(List.of(), tickAndDraw(train, 16));
        client.field_1687 = null;
    }

    @Test
    void shuntingSidesAreSentWithTheMarker() {
        TestWorld world = new TestWorld();
        TrackNode first = world.node(0, 0);
        TrackNode second = world.node(20, 0);
        world.track(first, second);
        // The boundary sits 10 blocks along the 20-block track. Each side gets its own signal
        // block at a fresh position.
        SignalBoundary boundary = world.boundary(first, second, 10);
        world.signal(boundary, true, world.nextPos());
        world.signal(boundary, false, world.nextPos());
        world.tick(1);

        // Neither side of a boundary with no special mode carries a marker.
        TrackWatcher.Signal plain = new TrackWatcher.CreateSignal(boundary).getSendable();
        assertEquals(boundary.id, plain.getId());
        assertNull(plain.getForward().getMarker());
        assertNull(plain.getReverse().getMarker());

        ((SignalModeHolder) boundary).melroro$setMode(true, SignalMode.MANOEUVRE);
        TrackWatcher.Signal marked = new TrackWatcher.CreateSignal(boundary).getSendable();
        assertEquals(UUID.fromString("4253544d-414e-4f45-5556-524500000001"), marked.getForward().getMarker());
        assertEquals("GREEN", marked.getForward().getState());
        assertNull(marked.getReverse().getMarker());
        assertEquals(plain.getLocation(), marked.getLocation());
    }
}
