/*
 * Lets a signal boundary store a displayed aspect and a display mode. Each side-taking default
 * forwards to the side-less method, so an implementer that overrides only those shares one value
 * across both sides, and display mode reads null unless overridden.
 */
package fr.melroro.signal;

public interface SignalAspectHolder {
    SignalAspect melroro$getAspect();

    void melroro$setAspect(SignalAspect aspect);

    default SignalAspect melroro$getAspect(boolean side) {
        return melroro$getAspect();
    }

    default void melroro$setAspect(boolean side, SignalAspect aspect) {
        melroro$setAspect(aspect);
    }

    default SignalMode melroro$getDisplayMode() {
        return null;
    }

    default void melroro$setDisplayMode(SignalMode mode) {
    }

    default SignalMode melroro$getDisplayMode(boolean side) {
        return melroro$getDisplayMode();
    }

    default void melroro$setDisplayMode(boolean side, SignalMode mode) {
        melroro$setDisplayMode(mode);
    }
}
