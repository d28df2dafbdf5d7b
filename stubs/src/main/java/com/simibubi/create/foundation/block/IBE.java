package com.simibubi.create.foundation.block;

import java.util.function.Consumer;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

/** Stand-in for Create's IBE: a block that owns a block entity of a known class. */
public interface IBE<T extends class_2586> {
    Class<T> getBlockEntityClass();

    default void withBlockEntityDo(class_1937 level, class_2338 pos, Consumer<T> action) {
        class_2586 blockEntity = level.method_8321(pos);
        if (getBlockEntityClass().isInstance(blockEntity)) {
            action.accept(getBlockEntityClass().cast(blockEntity));
        }
    }
}
