/*
 * Shows a centred km/h readout on the HUD while the ControlsHandler class reports a controlled
 * contraption entity. At the end of each client tick, clientTick finds that entity by reflection,
 * measures how far it moved since the previous tick, and eases a displayed speed toward that
 * reading; render only draws the stored value. The two callbacks share static state (entity id,
 * previous position, displayed speed, controllingTrain), and reset clears it whenever the player,
 * world or controlled entity is absent. Nothing runs until register hooks both callbacks.
 */
package fr.melroro.client;

import fr.melroro.MelroRo;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Simple speed indicator displayed only while the local player is controlling a train.
 */
public final class TrainSpeedHud {
    /**
     * Converts blocks per tick into km/h: at 20 ticks per second, 1 block per tick is 20 blocks
     * per second, and with a block counted as one metre that is 72 km/h; 0.5 block per tick reads
     * 36 km/h.
     */
    private static final double BLOCKS_PER_TICK_TO_KMH = 72.0D;
    /**
     * Per-tick movements above this are discarded rather than shown, which caps accepted readings
     * at 720 km/h.
     */
    private static final double MAX_VALID_DISTANCE_PER_TICK = 10.0D;
    /**
     * Fraction of the gap between measured and displayed speed closed each tick; going from 0
     * toward a steady 36 km/h, the display shows 12.6, then 20.79, converging geometrically.
     */
    private static final double SPEED_SMOOTHING = 0.35D;
    private static final String CONTROLS_HANDLER_CLASS = "com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler";

    private static Method getControlsPosMethod;
    private static Method getContraptionMethod;
    private static boolean reflectionInitialized;
    /**
     * Limits the warning to one log entry even though a failing lookup is retried on every tick.
     */
    private static boolean reflectionFailureLogged;

    /**
     * -1 means no entity is tracked; finding a different id forces a fresh baseline, so movement
     * between two different entities is never measured.
     */
    private static int controlledEntityId = -1;
    private static class_243 previousPosition;
    private static double displayedSpeedKmh;
    /**
     * Written by clientTick and read by render, so the HUD appears only after a tick has found a
     * controlled entity.
     */
    private static boolean controllingTrain;

    private TrainSpeedHud() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(TrainSpeedHud::clientTick);
        HudRenderCallback.EVENT.register(TrainSpeedHud::render);
    }

    private static void clientTick(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            reset();
            return;
        }

        class_1297 trainEntity = findControlledContraption();
        if (trainEntity == null) {
            reset();
            return;
        }

        controllingTrain = true;
        class_243 currentPosition = trainEntity.method_19538();
        int currentEntityId = trainEntity.method_5628();

        // On the first tick with an entity, or after switching entity, only the baseline position
        // is stored and the display starts at 0, because there is no earlier position to compare
        // with.
        if (currentEntityId != controlledEntityId || previousPosition == null) {
            controlledEntityId = currentEntityId;
            previousPosition = currentPosition;
            displayedSpeedKmh = 0.0D;
            return;
        }

        double distancePerTick = currentPosition.method_1022(previousPosition);
        // The baseline advances even when the reading below is rejected, so after a jump the next
        // tick measures from the new position instead of rejecting again.
        previousPosition = currentPosition;

        if (!Double.isFinite(distancePerTick) || distancePerTick > MAX_VALID_DISTANCE_PER_TICK) {
            return;
        }

        double measuredSpeedKmh = distancePerTick * BLOCKS_PER_TICK_TO_KMH;
        displayedSpeedKmh += (measuredSpeedKmh - displayedSpeedKmh) * SPEED_SMOOTHING;
        // The easing only approaches zero asymptotically; snapping tiny values makes a stopped
        // train settle at exactly 0.
        if (displayedSpeedKmh < 0.05D) {
            displayedSpeedKmh = 0.0D;
        }
    }

    private static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        // Draws nothing unless the player and world exist, client.field_1690.field_1842 is false
        // and the last tick found a controlled entity.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842 || !controllingTrain) {
            return;
        }

        class_2561 speedText = class_2561.method_43470(String.format(Locale.ROOT, "%.1f km/h", displayedSpeedKmh));
        int textWidth = client.field_1772.method_27525(speedText);
        // Centres the text: with a width of 480 and text 40 wide, x is 220.
        int x = (context.method_51421() - textWidth) / 2;
        int y = 8;

        // The backdrop extends 5 pixels left and right of the text and spans y-3 to y+11; it is
        // drawn first so the text lands on top, and the colour's top byte 0x90 sets its alpha.
        context.method_25294(x - 5, y - 3, x + textWidth + 5, y + 11, 0x90000000);
        context.method_51439(client.field_1772, speedText, x, y, 0xFFFFFF, true);
    }

    private static class_1297 findControlledContraption() {
        try {
            initializeReflection();
            // Both ControlsHandler methods are static, hence the null receiver; a null controls
            // position means nothing is being controlled.
            Object controlsPos = getControlsPosMethod.invoke(null);
            if (controlsPos == null) {
                return null;
            }

            Object contraption = getContraptionMethod.invoke(null);
            return contraption instanceof class_1297 entity ? entity : null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            logReflectionFailureOnce(exception);
            return null;
        }
    }

    private static void initializeReflection() throws ReflectiveOperationException {
        if (reflectionInitialized) {
            return;
        }

        Class<?> controlsHandlerClass = Class.forName(CONTROLS_HANDLER_CLASS);
        getControlsPosMethod = controlsHandlerClass.getMethod("getControlsPos");
        getContraptionMethod = controlsHandlerClass.getMethod("getContraption");
        // Set only after both lookups succeed, so a partial failure is retried in full next time.
        reflectionInitialized = true;
    }

    private static void reset() {
        controllingTrain = false;
        controlledEntityId = -1;
        previousPosition = null;
        displayedSpeedKmh = 0.0D;
    }

    private static void logReflectionFailureOnce(Throwable exception) {
        if (reflectionFailureLogged) {
            return;
        }

        reflectionFailureLogged = true;
        MelroRo.LOGGER.warn("Impossible d'accéder au train contrôlé pour afficher son HUD de vitesse", exception);
    }
}
