/*
 * Gives each Create signal block entity a mode, an aspect and a display mode, and turns them into
 * lamp colours for attached displays. On each server tick the three values are pulled from the
 * signal's boundary and compared, along with the companion layout, against the last values
 * applied. Only on a change are they stored, a block update sent and linked companions refreshed.
 * write and read carry the values through the tag so client copies share the state, and
 * getDisplayState combines them with the current layout through SignalDisplayCalculator.
 */
package fr.melroro.mixin;

import com.simibubi.create.content.trains.signal.SignalBoundary;

import fr.melroro.signal.SignalAspect;
import fr.melroro.signal.SignalAspectHolder;
import fr.melroro.signal.SignalCompanionLayout;
import fr.melroro.signal.SignalDisplayCalculator;
import fr.melroro.signal.SignalDisplayHolder;
import fr.melroro.signal.SignalDisplayState;
import fr.melroro.signal.SignalMasterResolver;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;
import fr.melroro.signal.SignalRefreshManager;

import java.lang.reflect.Method;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a mode, an aspect and a display mode to Create's signal block entity. They are copied from
 * the signal boundary on each server-side tick and stored in the block entity's tag.
 */
@Mixin(targets = "com.simibubi.create.content.trains.signal.SignalBlockEntity", remap = false)
public abstract class SignalBlockEntityMixin implements SignalModeHolder, SignalAspectHolder, SignalDisplayHolder {
    /**
     * The presence of this key tells read that the mod's values were saved; the aspect and
     * display-mode keys are only checked after it is found.
     */
    @Unique
    private static final String MELRORO_MODE_TAG = "BetterSignals2Mode";

    @Unique
    private SignalMode melroro$mode = SignalMode.NORMAL;

    @Unique
    private SignalAspect melroro$aspect = SignalAspect.CLEAR;

    /**
     * Consulted only when the mode is CHAIN; in every other mode the display follows the mode
     * itself.
     */
    @Unique
    private SignalMode melroro$displayMode = SignalMode.NORMAL;

    @Unique
    private SignalCompanionLayout melroro$lastLayout = SignalCompanionLayout.MASTER_ONLY;

    /**
     * Stays false until the first change is applied, so the first server tick always stores the
     * layout and notifies, even when every value equals its default.
     */
    @Unique
    private boolean melroro$layoutInitialized;

    @Override
    public SignalDisplayState melroro$getDisplayState() {
        class_2586 blockEntity = (class_2586) (Object) this;
        class_1937 level = blockEntity.method_10997();
        // The layout is resolved on each call rather than taken from lastLayout, so client copies,
        // which skip the sync, still see the current layout; with no level it is MASTER_ONLY.
        SignalCompanionLayout layout = level == null ? SignalCompanionLayout.MASTER_ONLY
                : SignalMasterResolver.resolveLayout(level, blockEntity.method_11016());

        // For example, mode CHAIN with display mode NORMAL is calculated as NORMAL, while mode
        // NORMAL ignores the display mode entirely.
        SignalMode effectiveDisplayMode = melroro$mode == SignalMode.CHAIN
                ? melroro$displayMode : melroro$mode;

        return SignalDisplayCalculator.calculate(effectiveDisplayMode, melroro$aspect, layout);
    }

    @Override
    public SignalMode melroro$getMode() {
        return melroro$mode;
    }

    @Override
    public void melroro$setMode(SignalMode mode) {
        // Null falls back to NORMAL so the field is never null, which write needs when it
        // serialises it.
        melroro$mode = mode == null ? SignalMode.NORMAL : mode;
    }

    @Override
    public SignalAspect melroro$getAspect() {
        return melroro$aspect;
    }

    @Override
    public void melroro$setAspect(SignalAspect aspect) {
        melroro$aspect = aspect == null ? SignalAspect.CLEAR : aspect;
    }

    @Override
    public SignalMode melroro$getDisplayMode() {
        return melroro$displayMode;
    }

    @Override
    public void melroro$setDisplayMode(SignalMode mode) {
        melroro$displayMode = mode == null ? SignalMode.NORMAL : mode;
    }

    @Inject(method = "tick", at = @At("TAIL"), remap = false)
    private void melroro$syncModeFromBoundary(CallbackInfo ci) {
        class_2586 blockEntity = (class_2586) (Object) this;
        class_1937 level = blockEntity.method_10997();
        // Sync runs only on the server, once the level exists. Client copies receive the values
        // through read.
        if (level == null || level.method_8608()) {
            return;
        }

        SignalBoundary boundary = melroro$getSignalBoundary();
        if (boundary == null) {
            return;
        }

        class_2338 pos = blockEntity.method_11016();
        // A boundary that has no mode for this position is treated as NORMAL.
        SignalMode currentMode = ((SignalModeHolder) boundary).melroro$getModeFor(pos);
        if (currentMode == null) {
            currentMode = SignalMode.NORMAL;
        }

        SignalAspect currentAspect = SignalAspect.CLEAR;
        // A boundary that holds no aspects leaves the aspect CLEAR and the display mode equal to
        // the mode.
        SignalMode currentDisplayMode = currentMode;
        if (boundary instanceof SignalAspectHolder aspectHolder) {
            // The boundary side is the one whose block entity map contains this signal.
            boolean side = !boundary.blockEntities.get(false).containsKey(pos);
            currentAspect = aspectHolder.melroro$getAspect(side);
            SignalMode storedDisplayMode = aspectHolder.melroro$getDisplayMode(side);
            if (storedDisplayMode != null) {
                currentDisplayMode = storedDisplayMode;
            }
        }

        SignalCompanionLayout currentLayout = SignalMasterResolver.resolveLayout(level, pos);
        // Nothing is stored or sent while all three values and the layout match the last applied
        // ones, so an unchanged signal only pays for the lookups each tick.
        boolean signalChanged = currentMode != melroro$mode
                || currentAspect != melroro$aspect
                || currentDisplayMode != melroro$displayMode;
        boolean layoutChanged = !melroro$layoutInitialized
                || !currentLayout.equals(melroro$lastLayout);

        if (!signalChanged && !layoutChanged) {
            return;
        }

        melroro$mode = currentMode;
        melroro$aspect = currentAspect;
        melroro$displayMode = currentDisplayMode;
        melroro$lastLayout = currentLayout;
        melroro$layoutInitialized = true;

        // The block update is sent before linked companions are refreshed.
        melroro$notifyUpdate();
        SignalRefreshManager.refreshLinkedCompanions(level, pos);
    }

    @Inject(method = "read", at = @At("TAIL"), remap = false)
    private void melroro$readMode(class_2487 tag, boolean clientPacket, CallbackInfo ci) {
        // A tag without the mode key leaves all three fields as they were; the aspect and
        // display-mode keys are each optional.
        if (!tag.method_10545(MELRORO_MODE_TAG)) {
            return;
        }

        melroro$mode = SignalMode.fromSerializedName(tag.method_10558(MELRORO_MODE_TAG));
        if (tag.method_10545("BetterSignals2Aspect")) {
            melroro$aspect = SignalAspect.fromSerializedName(tag.method_10558("BetterSignals2Aspect"));
        }
        if (tag.method_10545("BetterSignals2DisplayMode")) {
            melroro$displayMode = SignalMode.fromSerializedName(tag.method_10558("BetterSignals2DisplayMode"));
        }
    }

    @Inject(method = "write", at = @At("TAIL"), remap = false)
    private void melroro$writeMode(class_2487 tag, boolean clientPacket, CallbackInfo ci) {
        // The aspect is stored under its enum name, while both modes use their serialized names.
        tag.method_10582(MELRORO_MODE_TAG, melroro$mode.getSerializedName());
        tag.method_10582("BetterSignals2Aspect", melroro$aspect.name());
        tag.method_10582("BetterSignals2DisplayMode", melroro$displayMode.getSerializedName());
    }

    // Looked up reflectively because the mixin targets the class by name.
    @Unique
    private SignalBoundary melroro$getSignalBoundary() {
        try {
            // Any reflective failure or non-boundary result gives null, which makes the tick skip
            // the sync.
            Method method = getClass().getMethod("getSignal");
            Object value = method.invoke(this);
            if (value instanceof SignalBoundary boundary) {
                return boundary;
            }

            return null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Unique
    private void melroro$notifyUpdate() {
        try {
            // Failures are swallowed, so the tick still goes on to refresh the companions.
            Method method = getClass().getMethod("notifyUpdate");
            method.invoke(this);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
