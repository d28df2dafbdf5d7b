package com.simibubi.create.content.trains.signal;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.class_1269;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/** Stand-in for Create's SignalBlock: owns a SignalBlockEntity, ticks it, and toggles its type when wrenched. */
public class SignalBlock extends class_2237 implements IBE<SignalBlockEntity> {
    public enum SignalType {
        ENTRY_SIGNAL,
        CROSS_SIGNAL
    }

    public SignalBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public Class<SignalBlockEntity> getBlockEntityClass() {
        return SignalBlockEntity.class;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new SignalBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return (tickLevel, pos, tickState, blockEntity) -> ((SignalBlockEntity) blockEntity).tick();
    }

    public class_1269 onWrenched(class_2680 state, class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        // No message reaches the player here; Create shows the new mode, or says an unlinked
        // signal cannot change mode.
        withBlockEntityDo(level, context.method_8037(), blockEntity -> {
            SignalBoundary signal = blockEntity.getSignal();
            if (signal != null) {
                signal.cycleSignalType(context.method_8037());
            }
        });
        return class_1269.field_5812;
    }
}
