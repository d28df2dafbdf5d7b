/*
 * Mixin accessor that exposes the nixie tube block entity's cached signal block entity, which it
 * holds only weakly.
 */
package fr.melroro.mixin.accessor;

import com.simibubi.create.content.redstone.nixieTube.NixieTubeBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.lang.ref.WeakReference;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = NixieTubeBlockEntity.class, remap = false)
public interface NixieTubeBlockEntityAccessor {
    /**
     * get() on the returned reference may yield null, so every caller must check it before use.
     */
    @Accessor("cachedSignalTE")
    WeakReference<SignalBlockEntity> melroro$getCachedSignalBlockEntity();
}
