package com.simibubi.create.content.trains.signal;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.TrackGraph;

import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

/** Stand-in for Create's SignalBlockEntity: shows the state of the boundary side it faces. */
public class SignalBlockEntity extends class_2586 {
    public static final class_2591<SignalBlockEntity> TYPE = new class_2591<>(SignalBlockEntity::new, Set.of());

    public enum SignalState {
        RED,
        YELLOW,
        GREEN,
        INVALID;

        /** An invalid signal blinks red. */
        public boolean isRedLight(float renderTime) {
            return this == RED || this == INVALID && renderTime % 40 < 3;
        }

        public boolean isYellowLight(float renderTime) {
            return this == YELLOW;
        }

        public boolean isGreenLight(float renderTime) {
            return this == GREEN;
        }
    }

    private SignalState state = SignalState.INVALID;

    public SignalBlockEntity(class_2338 pos, class_2680 blockState) {
        super(TYPE, pos, blockState);
    }

    public SignalState getState() {
        return state;
    }

    /** The boundary whose signal blocks include this one. */
    public SignalBoundary getSignal() {
        for (TrackGraph graph : Create.RAILWAYS.trackNetworks.values()) {
            for (TrackEdgePoint point : graph.getPoints()) {
                if (point instanceof SignalBoundary boundary && (boundary.blockEntities.get(true).containsKey(field_11867)
                        || boundary.blockEntities.get(false).containsKey(field_11867))) {
                    return boundary;
                }
            }
        }
        return null;
    }

    /**
     * Runs on both sides and sets the state directly, unlike Create, whose tick returns early on
     * the client and syncs a changed state through notifyUpdate on the server.
     */
    public void tick() {
        SignalBoundary boundary = getSignal();
        if (boundary == null) {
            state = SignalState.INVALID;
            return;
        }
        state = boundary.cachedStates.get(boundary.blockEntities.get(true).containsKey(field_11867));
    }

    public void notifyUpdate() {
        method_5431();
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    public void read(class_2487 tag, boolean clientPacket) {
        if (tag.method_10545("State")) {
            state = SignalState.valueOf(tag.method_10558("State"));
        }
    }

    public void write(class_2487 tag, boolean clientPacket) {
        tag.method_10582("State", state.name());
    }

    @Override
    protected void method_11007(class_2487 tag) {
        write(tag, false);
    }

    @Override
    public void method_11014(class_2487 tag) {
        read(tag, false);
    }

    @Override
    public class_2487 method_16887() {
        class_2487 tag = new class_2487();
        write(tag, true);
        return tag;
    }
}
