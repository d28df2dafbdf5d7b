/*
 * Post-processes the value returned by getSendable on Track Map's CreateSignal so that each side
 * whose signal mode is MANOEUVRE carries a fixed marker UUID. After getSendable returns, the
 * injected method reads the signal's internal boundary and asks it for both directional modes.
 * When either mode is MANOEUVRE, it rebuilds the affected side objects through melroro$markSide,
 * then builds a new signal object with the same id, dimension and location. Every step uses
 * reflection against public getters and constructors of the returned classes, so any mismatch is
 * caught, logged once and leaves the original return value in place.
 */
package fr.melroro.compat.trackmap;

import fr.melroro.MelroRo;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks signals configured as manœuvre signals while Create Track Map serializes them.
 *
 * <p>The sendable object returned by Track Map is rebuilt through reflection with a marker
 * on each manœuvre side. The mixin target is optional and only applied when present.</p>
 */
@Pseudo
@Mixin(targets = "littlechasiu.ctm.TrackWatcher$CreateSignal", remap = false)
public abstract class CreateTrackMapSignalMixin {
    /**
     * A fixed value passed as the last side-constructor argument, so every marked side carries the
     * same UUID.
     */
    @Unique
    private static final UUID MELRORO$MANOEUVRE_MARKER =
            UUID.fromString("4253544d-414e-4f45-5556-524500000001");

    /**
     * Static, so one warning covers every signal instance for the rest of the run.
     */
    @Unique
    private static boolean melroro$reflectionErrorLogged;

    /**
     * require = 0 lets the mixin apply without error if getSendable is absent, and cancellable is
     * what allows the return value to be replaced below.
     */
    @Inject(method = "getSendable", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void melroro$markManoeuvreSignals(CallbackInfoReturnable<Object> cir) {
        Object sendable = cir.getReturnValue();
        if (sendable == null) {
            return;
        }

        try {
            Object boundary = melroro$getField(this, "internal");
            // If the internal field's value does not implement SignalModeHolder, the sendable is
            // left as returned.
            if (!(boundary instanceof SignalModeHolder modeHolder)) {
                return;
            }

            // The mode for true is applied to the object from getForward, and the mode for false
            // to the object from getReverse.
            boolean forwardManoeuvre = modeHolder.melroro$getMode(true) == SignalMode.MANOEUVRE;
            boolean reverseManoeuvre = modeHolder.melroro$getMode(false) == SignalMode.MANOEUVRE;
            // With no manoeuvre side, the original object is kept and all reflective rebuilding is
            // skipped.
            if (!forwardManoeuvre && !reverseManoeuvre) {
                return;
            }

            Class<?> signalClass = sendable.getClass();
            Method getId = signalClass.getMethod("getId");
            Method getDimension = signalClass.getMethod("getDimension");
            Method getLocation = signalClass.getMethod("getLocation");
            Method getForward = signalClass.getMethod("getForward");
            Method getReverse = signalClass.getMethod("getReverse");

            Object forward = getForward.invoke(sendable);
            Object reverse = getReverse.invoke(sendable);

            // A null side stays null, and sides not in manoeuvre mode are passed on as the
            // original objects.
            if (forwardManoeuvre && forward != null) {
                forward = melroro$markSide(forward);
            }
            if (reverseManoeuvre && reverse != null) {
                reverse = melroro$markSide(reverse);
            }

            // The constructor is looked up by exact parameter types, taken from the getters'
            // declared return types, so it must take (UUID, String, location, forward, reverse) in
            // that order.
            Constructor<?> signalConstructor = signalClass.getConstructor(
                    UUID.class,
                    String.class,
                    getLocation.getReturnType(),
                    getForward.getReturnType(),
                    getReverse.getReturnType()
            );

            Object replacement = signalConstructor.newInstance(
                    getId.invoke(sendable),
                    getDimension.invoke(sendable),
                    getLocation.invoke(sendable),
                    forward,
                    reverse
            );
            // Reached only when every reflective step succeeded; any earlier exception leaves the
            // original value as the result.
            cir.setReturnValue(replacement);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            melroro$logReflectionError(exception);
        }
    }

    @Unique
    private static Object melroro$markSide(Object side) throws ReflectiveOperationException {
        // Rebuilds a side with the same type, state and angle plus the marker; the caller
        // guarantees that side is non-null.
        Class<?> sideClass = side.getClass();
        Method getType = sideClass.getMethod("getType");
        Method getState = sideClass.getMethod("getState");
        Method getAngle = sideClass.getMethod("getAngle");
        Constructor<?> sideConstructor = sideClass.getConstructor(
                getType.getReturnType(),
                getState.getReturnType(),
                double.class,
                UUID.class
        );
        // The angle getter may return any boxed number, which is widened to the double the
        // constructor expects; for example, 90.0f becomes 90.0.
        return sideConstructor.newInstance(
                getType.invoke(side),
                getState.invoke(side),
                ((Number) getAngle.invoke(side)).doubleValue(),
                MELRORO$MANOEUVRE_MARKER
        );
    }

    @Unique
    private static Object melroro$getField(Object instance, String fieldName) throws ReflectiveOperationException {
        // Starts at the runtime class, so a field declared on a superclass is still found; the
        // declaring class nearest the runtime class wins, and NoSuchFieldException is thrown only
        // after the superclass chain runs out.
        Class<?> currentClass = instance.getClass();
        while (currentClass != null) {
            try {
                Field field = currentClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException ignored) {
                currentClass = currentClass.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    @Unique
    private static void melroro$logReflectionError(Exception exception) {
        if (melroro$reflectionErrorLogged) {
            return;
        }
        melroro$reflectionErrorLogged = true;
        MelroRo.LOGGER.warn(
                "Compatibilité Create Track Map désactivée : la structure interne de TrackMap n'est pas reconnue.",
                exception
        );
    }
}
