/*
 * Keeps a per-side MelroRo mode, aspect and display mode on a Create signal boundary, and keeps
 * Create's own signal types in step with those modes. This state is saved and loaded with the
 * boundary's NBT and network buffer data, and each reader realigns the Create types after
 * restoring it. When a signal block entity joins a side, state flows either from the boundary into
 * the block or from the block into the boundary. Each tickState first aligns the types, then at
 * its end computes aspects and caches BAPR forced-red flags, which isForcedRed later reads to
 * override Create's answer.
 */
package fr.melroro.mixin;

import com.simibubi.create.content.trains.graph.DimensionPalette;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.signal.SignalBlock;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.foundation.utility.Couple;

import fr.melroro.signal.SignalAspect;
import fr.melroro.signal.SignalAspectCalculator;
import fr.melroro.signal.SignalAspectHolder;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeCycle;
import fr.melroro.signal.SignalModeHolder;
import fr.melroro.signal.SignalModeStorage;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2586;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Étend SignalBoundary avec les modes, aspects et modes d'affichage MelroRo,
 * conservés dans le NBT et dans le buffer réseau.
 *
 * Aucun tick supplémentaire n'est accroché : la logique s'exécute au début et à la fin
 * de {@code tickState}.
 */
@Mixin(value = SignalBoundary.class, remap = false)
public abstract class SignalBoundaryMixin implements SignalModeHolder, SignalAspectHolder {
    /**
     * Mode store used by cycling, type normalization, aspect calculation, forced-red checks and
     * serialization; it starts null, so always reach it through melroro$getModeStorage.
     */
    @Unique
    private SignalModeStorage melroro$modeStorage;

    /**
     * Per-side flag set at the end of each tickState and read by isForcedRed, so it reflects the
     * latest tick; it stays false on both sides until a tick runs with a non-null graph and cached
     * states.
     */
    @Unique
    private Couple<Boolean> melroro$baprForcedRed;

    /** Aspects mémorisés pour chaque côté. */
    @Unique
    private Couple<SignalAspect> melroro$aspects;

    /** Modes d'affichage mémorisés pour chaque côté. */
    @Unique
    private Couple<SignalMode> melroro$displayModes;

    /**
     * Create's per-side cached states, passed to the aspect calculator; the tickState tail hook
     * does nothing while this is null.
     */
    @Shadow
    public Couple<SignalBlockEntity.SignalState> cachedStates;

    /**
     * Create's per-side signal types, overwritten by normalization and handed to
     * SignalModeCycle.cycleMode.
     */
    @Shadow
    public Couple<SignalBlock.SignalType> types;

    /**
     * For each side, the positions of attached signal block entities; blockEntityAdded inspects
     * its key set, and mode lookup and cycling receive the whole couple.
     */
    @Shadow
    public Couple<Map<class_2338, Boolean>> blockEntities;

    @Shadow
    public Couple<Boolean> sidesToUpdate;

    @Unique
    private SignalModeStorage melroro$getModeStorage() {
        if (this.melroro$modeStorage == null) {
            this.melroro$modeStorage = new SignalModeStorage();
        }
        return this.melroro$modeStorage;
    }

    @Unique
    private Couple<SignalAspect> melroro$getAspects() {
        if (this.melroro$aspects == null) {
            this.melroro$aspects = Couple.create(SignalAspect.CLEAR, SignalAspect.CLEAR);
        }
        return this.melroro$aspects;
    }

    @Unique
    private Couple<SignalMode> melroro$getDisplayModes() {
        if (this.melroro$displayModes == null) {
            this.melroro$displayModes = Couple.create(SignalMode.NORMAL, SignalMode.NORMAL);
        }
        return this.melroro$displayModes;
    }

    @Unique
    private Couple<Boolean> melroro$getBaprForcedRed() {
        if (this.melroro$baprForcedRed == null) {
            this.melroro$baprForcedRed = Couple.create(false, false);
        }
        return this.melroro$baprForcedRed;
    }

    /**
     * Aligne le type Create d'un côté sur celui attendu pour son mode MelroRo
     * et marque ce côté à mettre à jour quand il change.
     */
    @Unique
    private void melroro$normalizeCreateSignalType(boolean side) {
        // Nothing is aligned until Create has set its types couple.
        if (this.types == null) {
            return;
        }

        // Example: if the side's mode maps to a Create type different from the stored one, the
        // type is replaced and the side flagged; if it already matches, the method returns early,
        // so calling it every tick does not re-flag the side.
        final SignalBlock.SignalType expectedType = SignalModeCycle.getCreateSignalType(
                this.melroro$getModeStorage().getMode(side));
        if (this.types.get(side) == expectedType) {
            return;
        }

        this.types.set(side, expectedType);

        if (this.sidesToUpdate != null) {
            this.sidesToUpdate.set(side, true);
        }
    }

    @Unique
    private void melroro$normalizeCreateSignalTypes() {
        // Side false is the first side and true the second, matching the First and Second keys
        // used in NBT.
        this.melroro$normalizeCreateSignalType(false);
        this.melroro$normalizeCreateSignalType(true);
    }

    @Override
    public SignalMode melroro$getMode() {
        return this.melroro$getModeStorage().getPrimaryMode();
    }

    @Override
    public void melroro$setMode(SignalMode mode) {
        this.melroro$getModeStorage().setPrimaryMode(mode);
    }

    @Override
    public SignalMode melroro$getMode(boolean side) {
        return this.melroro$getModeStorage().getMode(side);
    }

    @Override
    public void melroro$setMode(boolean side, SignalMode mode) {
        this.melroro$getModeStorage().setMode(side, mode);
    }

    /**
     * Resolves the mode for one attached signal position from the side maps and the stored modes.
     */
    @Override
    public SignalMode melroro$getModeFor(class_2338 signalPos) {
        return SignalModeCycle.getModeForSignalBlock(
                signalPos,
                this.blockEntities,
                this.melroro$getModeStorage()
        );
    }

    /**
     * The accessors without a side argument read and write side false only.
     */
    @Override
    public SignalAspect melroro$getAspect() {
        return this.melroro$getAspects().get(false);
    }

    @Override
    public void melroro$setAspect(SignalAspect aspect) {
        // A null argument is stored as CLEAR rather than null.
        this.melroro$getAspects().set(false, aspect == null ? SignalAspect.CLEAR : aspect);
    }

    @Override
    public SignalAspect melroro$getAspect(boolean side) {
        return this.melroro$getAspects().get(side);
    }

    @Override
    public void melroro$setAspect(boolean side, SignalAspect aspect) {
        this.melroro$getAspects().set(side, aspect == null ? SignalAspect.CLEAR : aspect);
    }

    @Override
    public SignalMode melroro$getDisplayMode() {
        return this.melroro$getDisplayModes().get(false);
    }

    @Override
    public void melroro$setDisplayMode(SignalMode mode) {
        // A null argument is stored as NORMAL rather than null.
        this.melroro$getDisplayModes().set(false, mode == null ? SignalMode.NORMAL : mode);
    }

    @Override
    public SignalMode melroro$getDisplayMode(boolean side) {
        return this.melroro$getDisplayModes().get(side);
    }

    @Override
    public void melroro$setDisplayMode(boolean side, SignalMode mode) {
        this.melroro$getDisplayModes().set(side, mode == null ? SignalMode.NORMAL : mode);
    }

    @Inject(
            method = "read(Lnet/minecraft/class_2487;ZLcom/simibubi/create/content/trains/graph/DimensionPalette;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void melroro$readModesFromNbt(class_2487 tag, boolean migration, DimensionPalette dimensions, CallbackInfo ci) {
        // Migration reads skip all MelroRo keys, leaving the current or default values in place.
        if (migration) {
            return;
        }
        // Each key is optional: a tag without it leaves that side's current value, so tags that
        // lack these keys still load.
        this.melroro$getModeStorage().readFromNbt(tag);
        if (tag.method_10545("BetterSignals2AspectFirst")) {
            this.melroro$getAspects().set(false, SignalAspect.fromSerializedName(tag.method_10558("BetterSignals2AspectFirst")));
        }
        if (tag.method_10545("BetterSignals2AspectSecond")) {
            this.melroro$getAspects().set(true, SignalAspect.fromSerializedName(tag.method_10558("BetterSignals2AspectSecond")));
        }
        if (tag.method_10545("BetterSignals2DisplayModeFirst")) {
            this.melroro$getDisplayModes().set(false, SignalMode.fromSerializedName(tag.method_10558("BetterSignals2DisplayModeFirst")));
        }
        if (tag.method_10545("BetterSignals2DisplayModeSecond")) {
            this.melroro$getDisplayModes().set(true, SignalMode.fromSerializedName(tag.method_10558("BetterSignals2DisplayModeSecond")));
        }

        // Types are realigned after every read so Create's type matches the loaded mode straight
        // away.
        this.melroro$normalizeCreateSignalTypes();
    }

    @Inject(
            method = "write(Lnet/minecraft/class_2487;Lcom/simibubi/create/content/trains/graph/DimensionPalette;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void melroro$writeModesToNbt(class_2487 tag, DimensionPalette dimensions, CallbackInfo ci) {
        // All four keys are written every time through the getters, so defaults are saved even
        // when nothing was set.
        this.melroro$getModeStorage().writeToNbt(tag);
        tag.method_10582("BetterSignals2AspectFirst", this.melroro$getAspects().get(false).name());
        tag.method_10582("BetterSignals2AspectSecond", this.melroro$getAspects().get(true).name());
        tag.method_10582("BetterSignals2DisplayModeFirst", this.melroro$getDisplayModes().get(false).getSerializedName());
        tag.method_10582("BetterSignals2DisplayModeSecond", this.melroro$getDisplayModes().get(true).getSerializedName());
    }

    /**
     * Quand un signal MelroRo est ajouté à un côté : si un autre signal occupe déjà
     * ce côté, le nouveau bloc reprend l'état mémorisé ; sinon l'état du côté est repris
     * du bloc ajouté.
     */
    @Inject(method = "blockEntityAdded", at = @At("TAIL"), remap = false)
    private void melroro$restoreModeFromBlockEntity(class_2586 blockEntity, boolean side, CallbackInfo ci) {
        // Only blocks carrying a MelroRo mode take part; aspect and display mode are copied only
        // when the block also holds aspects.
        if (!(blockEntity instanceof SignalModeHolder holder)) return;

        final Map<class_2338, Boolean> sideBlockEntities = this.blockEntities == null
                ? null
                : this.blockEntities.get(side);
        // Example: the side map holds position A and block B is added, so A differs and B adopts
        // the boundary's stored state. If the map holds only B's own position, or is empty or
        // null, the side takes B's state instead.
        final boolean sideAlreadyHasAnotherSignal = sideBlockEntities != null
                && sideBlockEntities.keySet().stream()
                .anyMatch(position -> !position.equals(blockEntity.method_11016()));

        if (sideAlreadyHasAnotherSignal) {
            // The side's mode is pushed into the block through its no-side setter.
            holder.melroro$setMode(this.melroro$getModeStorage().getMode(side));
            if (blockEntity instanceof SignalAspectHolder aspectHolder) {
                aspectHolder.melroro$setAspect(this.melroro$getAspects().get(side));
                aspectHolder.melroro$setDisplayMode(this.melroro$getDisplayModes().get(side));
            }
            // Realigned because the block may carry a different Create type expectation only after
            // this side's state is applied.
            this.melroro$normalizeCreateSignalType(side);
            return;
        }

        // The added block's primary mode becomes this side's mode.
        this.melroro$getModeStorage().setMode(side, holder.melroro$getMode());
        if (blockEntity instanceof SignalAspectHolder aspectHolder) {
            this.melroro$getAspects().set(side, aspectHolder.melroro$getAspect());
            final SignalMode displayMode = aspectHolder.melroro$getDisplayMode();
            // A null display mode on the block falls back to the block's mode.
            this.melroro$getDisplayModes().set(side, displayMode != null
                    ? displayMode
                    : holder.melroro$getMode());
        }
        // This side's mode may have just changed, so Create's type is realigned.
        this.melroro$normalizeCreateSignalType(side);
    }

    @Inject(
            method = "read(Lnet/minecraft/class_2540;Lcom/simibubi/create/content/trains/graph/DimensionPalette;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void melroro$readModesFromBuffer(class_2540 buffer, DimensionPalette dimensions, CallbackInfo ci) {
        // The mode storage must consume exactly what writeToBuffer wrote, or the four strings
        // below are read from the wrong offset.
        this.melroro$getModeStorage().readFromBuffer(buffer);
        // Each string is read only while bytes remain, so a buffer that ends after the mode
        // storage data leaves the current aspects and display modes in place.
        if (buffer.readableBytes() > 0) {
            this.melroro$getAspects().set(false, SignalAspect.fromSerializedName(buffer.method_19772()));
        }
        if (buffer.readableBytes() > 0) {
            this.melroro$getAspects().set(true, SignalAspect.fromSerializedName(buffer.method_19772()));
        }
        if (buffer.readableBytes() > 0) {
            this.melroro$getDisplayModes().set(false, SignalMode.fromSerializedName(buffer.method_19772()));
        }
        if (buffer.readableBytes() > 0) {
            this.melroro$getDisplayModes().set(true, SignalMode.fromSerializedName(buffer.method_19772()));
        }

        // As with NBT, types are realigned after the buffer is read.
        this.melroro$normalizeCreateSignalTypes();
    }

    @Inject(
            method = "write(Lnet/minecraft/class_2540;Lcom/simibubi/create/content/trains/graph/DimensionPalette;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void melroro$writeModesToBuffer(class_2540 buffer, DimensionPalette dimensions, CallbackInfo ci) {
        // The write order must match the read order in melroro$readModesFromBuffer: mode storage,
        // first aspect, second aspect, first display mode, second display mode.
        this.melroro$getModeStorage().writeToBuffer(buffer);
        buffer.method_10814(this.melroro$getAspects().get(false).name());
        buffer.method_10814(this.melroro$getAspects().get(true).name());
        buffer.method_10814(this.melroro$getDisplayModes().get(false).getSerializedName());
        buffer.method_10814(this.melroro$getDisplayModes().get(true).getSerializedName());
    }

    /**
     * Remplace le cycle de type de Create quand SignalModeCycle prend le changement en charge.
     */
    @Inject(method = "cycleSignalType", at = @At("HEAD"), cancellable = true, remap = false)
    private void melroro$cycleMode(class_2338 signalPos, CallbackInfo ci) {
        // cycleMode receives the mode storage, types and update flags; when it reports a change,
        // Create's own cycle is cancelled, otherwise Create cycles the type as usual.
        final boolean changed = SignalModeCycle.cycleMode(
                signalPos,
                this.blockEntities,
                this.types,
                this.sidesToUpdate,
                this.melroro$getModeStorage()
        );

        if (changed) {
            ci.cancel();
        }
    }

    /**
     * Normalise les types Create selon les modes de chaque côté avant la mise à jour d'état.
     */
    @Inject(method = "tickState", at = @At("HEAD"), remap = false)
    private void melroro$normalizeCreateSignalTypes(TrackGraph graph, CallbackInfo ci) {
        // Runs before Create's tick body, so the state update works with types that match the
        // current modes.
        this.melroro$normalizeCreateSignalTypes();
    }

    @Inject(method = "tickState", at = @At("TAIL"), remap = false)
    private void melroro$calculateAspects(TrackGraph graph, CallbackInfo ci) {
        // Skips the whole calculation until Create has both a graph and cached states, leaving
        // aspects and forced-red flags at their previous values.
        if (graph == null || this.cachedStates == null) {
            return;
        }
        // The double cast through Object is needed because the mixin class is not statically a
        // SignalBoundary.
        final SignalBoundary boundary = (SignalBoundary) (Object) this;
        final Couple<Boolean> baprForcedRed = this.melroro$getBaprForcedRed();
        // Aspects are computed from this tick's cached states first; the BAPR flags for both sides
        // are then recomputed and cached for isForcedRed.
        SignalAspectCalculator.applyAspects(graph, boundary, this.cachedStates, this.melroro$getModeStorage());
        baprForcedRed.set(false, SignalAspectCalculator.isProtectedByOccupiedBaprSection(graph, boundary, false));
        baprForcedRed.set(true, SignalAspectCalculator.isProtectedByOccupiedBaprSection(graph, boundary, true));
    }

    /**
     * Un côté en mode BAPR_WARNING n'est jamais forcé au rouge ; les autres côtés passent
     * au rouge quand la section BAPR qu'ils protègent est occupée.
     */
    @Inject(method = "isForcedRed(Z)Z", at = @At("RETURN"), cancellable = true, remap = false)
    private void melroro$applyBaprForcedRed(boolean side, CallbackInfoReturnable<Boolean> cir) {
        // Runs at each return of Create's isForcedRed and adjusts its result using the flags
        // cached by the last tickState.
        final SignalMode mode = this.melroro$getModeStorage().getMode(side);

        if (mode == SignalMode.BAPR_WARNING) {
            cir.setReturnValue(false);
        } else if (!cir.getReturnValue() && Boolean.TRUE.equals(this.melroro$getBaprForcedRed().get(side))) {
            cir.setReturnValue(true);
        }
    }
}
