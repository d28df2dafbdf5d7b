/*
 * Takes over wrenching of Create's signal block. On the server it cycles the signal type at the
 * clicked position through its boundary, then tells the player the resulting mode, read back from
 * that boundary. On the client it only reports success.
 */
package fr.melroro.mixin;

import com.simibubi.create.content.trains.signal.SignalBlock;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.utility.Lang;

import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeCycle;
import fr.melroro.signal.SignalModeHolder;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces wrenching of Create's signal block. The original handler is cancelled at HEAD and
 * SUCCESS is always returned.
 */
@Mixin(SignalBlock.class)
public abstract class SignalBlockMixin {
    @Inject(method = "onWrenched", at = @At("HEAD"), cancellable = true)
    private void melroro$onWrenched(class_2680 state, class_1838 context, CallbackInfoReturnable<class_1269> cir) {
        class_1937 level = context.method_8045();
        class_2338 signalPosition = context.method_8037();

        // On the client, the call returns without touching the block entity. Mode cycling runs
        // only on the server.
        if (level.field_9236) {
            cir.setReturnValue(class_1269.field_5812);
            return;
        }

        // The block is reached as an IBE to get its block entity, and the cycling runs inside
        // withBlockEntityDo with that entity.
        IBE<SignalBlockEntity> signalBlock = (IBE<SignalBlockEntity>) this;
        signalBlock.withBlockEntityDo(level, signalPosition,
                blockEntity -> melroro$cycleAndDisplayMode(context, signalPosition, blockEntity));

        cir.setReturnValue(class_1269.field_5812);
    }

    private static void melroro$cycleAndDisplayMode(class_1838 context, class_2338 signalPosition,
            SignalBlockEntity blockEntity) {
        SignalBoundary boundary = blockEntity.getSignal();
        class_1657 player = context.method_8036();
        // A signal with no boundary cannot cycle, so the player, if any, is told and nothing
        // changes.
        if (boundary == null) {
            if (player != null) {
                player.method_7353(Lang.translateDirect("track_signal.cannot_change_mode"), true);
            }

            return;
        }

        // Cycling happens even when the context has no player; only the message is skipped.
        boundary.cycleSignalType(signalPosition);
        if (player == null) {
            return;
        }

        // The mode is read after cycling so the message shows the new mode; the true flag shows it
        // as an overlay rather than in chat.
        SignalMode mode = melroro$getMode(boundary, signalPosition);
        player.method_7353(SignalModeCycle.getModeMessage(mode), true);
    }

    private static SignalMode melroro$getMode(SignalBoundary boundary, class_2338 signalPosition) {
        // Boundaries without the mode interface, or with no mode for this position, report NORMAL.
        if (boundary instanceof SignalModeHolder modeHolder) {
            SignalMode mode = modeHolder.melroro$getModeFor(signalPosition);
            if (mode != null) {
                return mode;
            }
        }

        return SignalMode.NORMAL;
    }
}
