/*
 * Draws an extra box model on signal block entities that hold a MelroRo mode, just before Create
 * renders the signal itself. The block's primary mode selects one of four client models; any other
 * mode, a null block state or a null buffer draws nothing extra. The injection never cancels, so
 * Create's normal signal rendering follows in every case.
 */
package fr.melroro.mixin;

import com.jozufozu.flywheel.core.PartialModel;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalRenderer;
import com.simibubi.create.foundation.render.CachedBufferer;
import com.simibubi.create.foundation.render.SuperByteBuffer;

import fr.melroro.client.MelroRoClient;
import fr.melroro.signal.SignalMode;
import fr.melroro.signal.SignalModeHolder;

import net.minecraft.class_1921;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SignalRenderer.class, remap = false)
public abstract class SignalRendererMixin {

    /**
     * Created once when the class loads and reused for every box drawn.
     */
    @Unique
    private static final class_1921 MELRORO_SIGNAL_BOX_RENDER_TYPE = class_1921.method_23579();

    @Inject(method = "renderSafe", at = @At("HEAD"))
    private void melroro$renderSignalBox(SignalBlockEntity signalBlockEntity, float partialTicks,
            class_4587 poseStack, class_4597 bufferSource, int light, int overlay, CallbackInfo ci) {

        if (!(signalBlockEntity instanceof SignalModeHolder modeHolder)) return;

        final SignalMode mode = modeHolder.melroro$getMode();
        // Modes outside these four, such as NORMAL, map to null and end the method.
        final PartialModel boxModel = switch (mode) {
            case MANOEUVRE -> MelroRoClient.MANOEUVRE_SIGNAL_BOX;
            case BAPR_WARNING -> MelroRoClient.BAPR_SIGNAL_BOX;
            case BIFURCATION -> MelroRoClient.BIFURCATION_SIGNAL_BOX;
            case RALENTISSEMENT -> MelroRoClient.RALENTISSEMENT_SIGNAL_BOX;
            default -> null;
        };

        if (boxModel == null) return;

        final class_2680 blockState = signalBlockEntity.method_11010();
        if (blockState == null) return;

        // Looks up the buffer for this model and block state; a null result skips drawing.
        final SuperByteBuffer modelBuffer = CachedBufferer.partial(boxModel, blockState);
        if (modelBuffer == null) return;

        // Only light is applied; the box uses the current pose stack transform and is drawn into
        // the buffer for the shared render type.
        modelBuffer
                .light(light)
                .renderInto(poseStack, bufferSource.getBuffer(MELRORO_SIGNAL_BOX_RENDER_TYPE));
    }
}
