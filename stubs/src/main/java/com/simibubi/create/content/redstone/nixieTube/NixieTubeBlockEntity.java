/*
 * Keeps only the linked signal's state; Create's tube entity also holds the text it displays.
 */
package com.simibubi.create.content.redstone.nixieTube;

import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.lang.ref.WeakReference;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/** Stand-in for Create's NixieTubeBlockEntity: shows the state of a signal behind the tube. */
public class NixieTubeBlockEntity extends class_2586 {
    public static final class_2591<NixieTubeBlockEntity> TYPE = new class_2591<>(NixieTubeBlockEntity::new, Set.of());

    public SignalBlockEntity.SignalState signalState;
    private WeakReference<SignalBlockEntity> cachedSignalTE;

    public NixieTubeBlockEntity(class_2338 pos, class_2680 state) {
        super(TYPE, pos, state);
    }

    public void tick() {
        class_2338 behind = field_11867.method_10093(NixieTubeBlock.getFacing(method_11010()).method_10153());
        if (field_11863.method_8321(behind) instanceof SignalBlockEntity signal) {
            cachedSignalTE = new WeakReference<>(signal);
            signalState = signal.getState();
        } else {
            cachedSignalTE = null;
            signalState = null;
        }
    }
}
