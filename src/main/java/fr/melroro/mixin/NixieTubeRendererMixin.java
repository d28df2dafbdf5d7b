/*
 * Redraws Create's nixie tube signal view so a tube mounted on a companion block or on an extended
 * signal shows two separately coloured lamps. At the start of renderSafe such a tube is forced
 * into a signal state, and renderAsSignal keeps the tube in a thread-local for the length of that
 * call. The three light-test redirects decide which lamp is drawn and record in a second
 * thread-local whether it is the upper one. The mask, glow and tube hooks read that record to pick
 * models and sizes. Lamp colours come from the companion first, otherwise from the supporting
 * signal's display state.
 */
package fr.melroro.mixin;

import com.jozufozu.flywheel.core.PartialModel;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlock;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.content.redstone.nixieTube.NixieTubeRenderer;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import fr.melroro.block.entity.SignalCompanionBlockEntity;
import fr.melroro.client.MelroRoClient;
import fr.melroro.mixin.accessor.NixieTubeBlockEntityAccessor;
import fr.melroro.signal.SignalDisplayHolder;
import fr.melroro.signal.SignalDisplayState;
import fr.melroro.signal.SignalLampColor;

import java.lang.ref.WeakReference;

import net.minecraft.class_2338;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(value = NixieTubeRenderer.class, remap = false)
public abstract class NixieTubeRendererMixin {
    /**
     * Holds the tube that the current renderAsSignal call on this thread is drawing; it is set at
     * the head of that call and removed at its return. Outside that call helpers see null, find no
     * companion or display, and report every lamp as OFF.
     */
    @Unique
    private static final ThreadLocal<NixieTubeBlockEntity> MELRORO_CURRENT_NIXIE = new ThreadLocal<>();

    /**
     * TRUE after the upper-lamp redirect chose to draw, FALSE after a lower-lamp redirect did;
     * null and FALSE both make the model and scale hooks use the lower lamp's colour.
     */
    @Unique
    private static final ThreadLocal<Boolean> MELRORO_CURRENT_UPPER_LAMP = new ThreadLocal<>();

    @Inject(method = "renderSafe", at = @At("HEAD"), remap = false)
    private void melroro$detectCompanionSupport(NixieTubeBlockEntity nixie, float partialTicks,
            class_4587 poseStack, class_4597 bufferSource, int light, int overlay, CallbackInfo ci) {
        // Both lookups read the block entity on the side opposite the tube's facing, which is the
        // block the tube is mounted on.
        SignalCompanionBlockEntity companion = melroro$getAttachedCompanion(nixie);
        SignalBlockEntity master = melroro$getAttachedSignalBlockEntity(nixie);

        // Force a signal state so the renderer takes the signal path; lamps are chosen by the redirects below.
        if (companion != null || master instanceof SignalDisplayHolder) {
            // Any other tube keeps whatever signalState it already had, so only tubes backed by a
            // companion or a display-holding signal are redirected.
            nixie.signalState = SignalBlockEntity.SignalState.GREEN;
        }
    }

    @Inject(method = "renderAsSignal", at = @At("HEAD"), remap = false)
    private void melroro$rememberCurrentNixie(NixieTubeBlockEntity nixie, float partialTicks,
            class_4587 poseStack, class_4597 bufferSource, int light, int overlay, CallbackInfo ci) {
        // Stored first because every redirect and argument hook below looks up lamp colours
        // through this value.
        MELRORO_CURRENT_NIXIE.set(nixie);
    }

    @Inject(method = "renderAsSignal", at = @At("RETURN"), remap = false)
    private void melroro$forgetCurrentNixie(NixieTubeBlockEntity nixie, float partialTicks,
            class_4587 poseStack, class_4597 bufferSource, int light, int overlay, CallbackInfo ci) {
        // Both values are cleared so a later call on the same thread, even for another tube,
        // starts with no stale tube or lamp flag.
        MELRORO_CURRENT_NIXIE.remove();
        MELRORO_CURRENT_UPPER_LAMP.remove();
    }

    /**
     * Create's own state and time test is ignored: the upper lamp is drawn whenever its effective
     * colour is not OFF, which includes a flashing lamp only during its lit half-cycle.
     */
    @Redirect(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/content/trains/signal/SignalBlockEntity$SignalState;isRedLight(F)Z"),
            remap = false)
    private boolean melroro$renderUpperLamp(SignalBlockEntity.SignalState ignored, float renderTime) {
        SignalLampColor color = melroro$getEffectiveLampColor(true);
        if (color != SignalLampColor.OFF) {
            MELRORO_CURRENT_UPPER_LAMP.set(Boolean.TRUE);
            return true;
        }

        return false;
    }

    /**
     * The lower lamp takes this path for every colour except OFF and the two yellows, and the
     * yellow redirect below takes exactly those yellows, so at most one of the two returns true
     * for a given lower colour.
     */
    @Redirect(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/content/trains/signal/SignalBlockEntity$SignalState;isGreenLight(F)Z"),
            remap = false)
    private boolean melroro$renderLowerNonYellowLamp(SignalBlockEntity.SignalState ignored, float renderTime) {
        SignalLampColor color = melroro$getEffectiveLampColor(false);
        boolean render = color != SignalLampColor.OFF && color != SignalLampColor.YELLOW
                && color != SignalLampColor.YELLOW_FLASHING;
        if (render) {
            MELRORO_CURRENT_UPPER_LAMP.set(Boolean.FALSE);
        }

        return render;
    }

    @Redirect(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/content/trains/signal/SignalBlockEntity$SignalState;isYellowLight(F)Z"),
            remap = false)
    private boolean melroro$renderLowerYellowLamp(SignalBlockEntity.SignalState ignored, float renderTime) {
        SignalLampColor color = melroro$getEffectiveLampColor(false);
        boolean render = color == SignalLampColor.YELLOW || color == SignalLampColor.YELLOW_FLASHING;
        if (render) {
            MELRORO_CURRENT_UPPER_LAMP.set(Boolean.FALSE);
        }

        return render;
    }

    /**
     * The second partial call is treated as the mask; it is swapped for the empty part when the
     * lamp now being drawn is OFF, and kept otherwise.
     */
    @ModifyArg(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/render/CachedBufferer;partial(Lcom/jozufozu/flywheel/core/PartialModel;Lnet/minecraft/class_2680;)Lcom/simibubi/create/foundation/render/SuperByteBuffer;",
            ordinal = 1), index = 0, remap = false)
    private PartialModel melroro$replaceSignalMask(PartialModel original) {
        SignalLampColor color = melroro$getCurrentRenderedLampColor();
        return color == SignalLampColor.OFF ? MelroRoClient.EMPTY_SIGNAL_PART : original;
    }

    /**
     * The first scale call is shaped as the mask and the second as the glow; both go through
     * applyLampShape and differ only in axis lengths.
     */
    @ModifyArgs(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/render/SuperByteBuffer;scale(FFF)Lcom/simibubi/create/foundation/render/SuperByteBuffer;",
            ordinal = 0), remap = false)
    private void melroro$shapeSignalMask(Args args) {
        melroro$applyLampShape(args, false);
    }

    @ModifyArgs(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/render/SuperByteBuffer;scale(FFF)Lcom/simibubi/create/foundation/render/SuperByteBuffer;",
            ordinal = 1), remap = false)
    private void melroro$shapeSignalGlow(Args args) {
        melroro$applyLampShape(args, true);
    }

    @Unique
    private void melroro$applyLampShape(Args args, boolean glow) {
        SignalLampColor color = melroro$getCurrentRenderedLampColor();
        float shortAxis = glow ? 2f : 1f;
        float longAxis = glow ? 5.125f : 4f;

        switch (color) {
            case RED, VIOLET -> {
                args.set(0, longAxis);
                args.set(1, shortAxis);
            }
            case YELLOW, YELLOW_FLASHING -> {
                args.set(0, shortAxis);
                args.set(1, shortAxis);
            }
            case GREEN, WHITE -> {
                args.set(0, shortAxis);
                args.set(1, longAxis);
            }
            case OFF -> {
                args.set(0, 0f);
                args.set(1, 0f);
            }
        }
    }

    @ModifyArg(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/render/CachedBufferer;partial(Lcom/jozufozu/flywheel/core/PartialModel;Lnet/minecraft/class_2680;)Lcom/simibubi/create/foundation/render/SuperByteBuffer;",
            ordinal = 2), index = 0, remap = false)
    private PartialModel melroro$replaceGlow(PartialModel original) {
        // Picks the glow model per colour, mixing Create's partials with this mod's violet, green
        // and empty ones. The flashing case tests the phase again here, after
        // getCurrentRenderedLampColor has already turned a dark phase into OFF.
        SignalLampColor color = melroro$getCurrentRenderedLampColor();
        return switch (color) {
            case RED -> AllPartialModels.SIGNAL_RED_GLOW;
            case VIOLET -> MelroRoClient.VIOLET_SIGNAL_GLOW;
            case YELLOW -> AllPartialModels.SIGNAL_YELLOW_GLOW;
            case YELLOW_FLASHING -> melroro$isFlashOn() ? AllPartialModels.SIGNAL_YELLOW_GLOW
                    : MelroRoClient.EMPTY_SIGNAL_PART;
            case GREEN -> MelroRoClient.GREEN_SIGNAL_GLOW;
            case WHITE -> AllPartialModels.SIGNAL_WHITE_GLOW;
            case OFF -> MelroRoClient.EMPTY_SIGNAL_PART;
        };
    }

    @ModifyArg(method = "renderAsSignal", at = @At(value = "INVOKE",
            target = "Lcom/simibubi/create/foundation/render/CachedBufferer;partial(Lcom/jozufozu/flywheel/core/PartialModel;Lnet/minecraft/class_2680;)Lcom/simibubi/create/foundation/render/SuperByteBuffer;",
            ordinal = 3), index = 0, remap = false)
    private PartialModel melroro$replaceTube(PartialModel original) {
        // The fourth partial call is treated as the tube body and follows the same colour mapping
        // as the glow, with tube partials in place of glow ones.
        SignalLampColor color = melroro$getCurrentRenderedLampColor();
        return switch (color) {
            case RED -> AllPartialModels.SIGNAL_RED;
            case VIOLET -> MelroRoClient.VIOLET_SIGNAL_TUBE;
            case YELLOW -> AllPartialModels.SIGNAL_YELLOW;
            case YELLOW_FLASHING -> melroro$isFlashOn() ? AllPartialModels.SIGNAL_YELLOW
                    : MelroRoClient.EMPTY_SIGNAL_PART;
            case GREEN -> MelroRoClient.GREEN_SIGNAL_TUBE;
            case WHITE -> AllPartialModels.SIGNAL_WHITE;
            case OFF -> MelroRoClient.EMPTY_SIGNAL_PART;
        };
    }

    @Unique
    private SignalLampColor melroro$getCurrentRenderedLampColor() {
        // The flag left by the redirects picks the lamp. The colour itself is read again rather
        // than cached, so it reflects the current flash phase.
        Boolean upperLamp = MELRORO_CURRENT_UPPER_LAMP.get();
        return melroro$getEffectiveLampColor(Boolean.TRUE.equals(upperLamp));
    }

    @Unique
    private SignalLampColor melroro$getEffectiveLampColor(boolean upperLamp) {
        // Folds the flash phase into the colour: YELLOW_FLASHING at game time 12 gives 12 % 20 =
        // 12, the dark half, and becomes OFF, while at 47 it gives 7 and stays YELLOW_FLASHING.
        SignalLampColor color = melroro$getLampColor(upperLamp);
        if (color == SignalLampColor.YELLOW_FLASHING && !melroro$isFlashOn()) {
            return SignalLampColor.OFF;
        }

        return color;
    }

    @Unique
    private SignalLampColor melroro$getLampColor(boolean upperLamp) {
        // A companion behind the tube takes priority over any signal display. For a display the
        // upper lamp maps to lamp1 and the lower to lamp2.
        NixieTubeBlockEntity nixie = MELRORO_CURRENT_NIXIE.get();
        SignalCompanionBlockEntity companion = melroro$getAttachedCompanion(nixie);
        if (companion != null) {
            return upperLamp ? companion.getUpperLamp() : companion.getLowerLamp();
        }

        SignalDisplayState display = melroro$getDisplayState();
        if (display == null) {
            return SignalLampColor.OFF;
        }

        return upperLamp ? display.lamp1() : display.lamp2();
    }

    // Flashing lamps are lit for the first half of every 20-tick cycle.
    @Unique
    private boolean melroro$isFlashOn() {
        NixieTubeBlockEntity nixie = MELRORO_CURRENT_NIXIE.get();
        // With no tube or no level, flashing lamps stay lit. For example, a game time of 25
        // gives 25 % 20 = 5, which is lit, and 35 gives 15, which is dark.
        return nixie == null || nixie.method_10997() == null || nixie.method_10997().method_8510() % 20L < 10L;
    }

    @Unique
    private SignalCompanionBlockEntity melroro$getAttachedCompanion(NixieTubeBlockEntity nixie) {
        // Without a tube or a level there is nothing to look up, so null is returned and callers
        // fall back to the signal display or OFF.
        if (nixie == null || nixie.method_10997() == null) {
            return null;
        }

        // Offsetting against the tube's facing gives the block the tube hangs on; only a
        // SignalCompanionBlockEntity there counts.
        class_2338 supportPos = nixie.method_11016()
                .method_10093(NixieTubeBlock.getFacing(nixie.method_11010()).method_10153());
        return nixie.method_10997().method_8321(supportPos) instanceof SignalCompanionBlockEntity companion ? companion
                : null;
    }

    @Unique
    private SignalDisplayState melroro$getDisplayState() {
        // Returns a display only during renderAsSignal, while the thread-local is set.
        NixieTubeBlockEntity nixie = MELRORO_CURRENT_NIXIE.get();
        if (nixie == null) {
            return null;
        }

        // A signal directly behind the tube is preferred. Otherwise the tube's weakly held cached
        // signal is used, so a tube with no signal behind it can still show that signal's display
        // while the reference holds.
        SignalBlockEntity signal = melroro$getAttachedSignalBlockEntity(nixie);
        if (signal == null) {
            signal = melroro$getCachedSignalBlockEntity(nixie);
        }

        // Signals without the display-holder interface yield null, which getLampColor turns into
        // OFF.
        if (signal instanceof SignalDisplayHolder holder) {
            return holder.melroro$getDisplayState();
        }

        return null;
    }

    @Unique
    private SignalBlockEntity melroro$getAttachedSignalBlockEntity(NixieTubeBlockEntity nixie) {
        if (nixie == null || nixie.method_10997() == null) {
            return null;
        }

        class_2338 supportPos = nixie.method_11016()
                .method_10093(NixieTubeBlock.getFacing(nixie.method_11010()).method_10153());
        // Uses the same position rule as the companion lookup but matches a Create signal block
        // entity.
        return nixie.method_10997().method_8321(supportPos) instanceof SignalBlockEntity signal ? signal : null;
    }

    @Unique
    private SignalBlockEntity melroro$getCachedSignalBlockEntity(NixieTubeBlockEntity nixie) {
        // The cast requires the accessor mixin to be applied to the nixie tube block entity.
        WeakReference<SignalBlockEntity> reference = ((NixieTubeBlockEntityAccessor) nixie)
                .melroro$getCachedSignalBlockEntity();
        // A never-set or cleared reference gives null.
        return reference == null ? null : reference.get();
    }
}
