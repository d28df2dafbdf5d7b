/*
 * Lets an object get and set a SignalMode. The defaults that take a side or position ignore that
 * argument and call the single-mode methods, so an implementer with one mode needs only the two
 * abstract methods.
 */
package fr.melroro.signal;

import net.minecraft.class_2338;

public interface SignalModeHolder {
    SignalMode melroro$getMode();

    void melroro$setMode(SignalMode mode);

    default SignalMode melroro$getMode(boolean side) {
        return melroro$getMode();
    }

    default void melroro$setMode(boolean side, SignalMode mode) {
        melroro$setMode(mode);
    }

    default SignalMode melroro$getModeFor(class_2338 signalPosition) {
        return melroro$getMode();
    }
}
