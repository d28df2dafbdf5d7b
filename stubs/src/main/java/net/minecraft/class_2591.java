package net.minecraft;

import java.util.Set;
import java.util.function.BiFunction;

/** Stand-in for Minecraft's BlockEntityType: makes its block entity, valid for the given blocks. */
public class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, T> factory;
    private final Set<class_2248> validBlocks;

    public class_2591(BiFunction<class_2338, class_2680, T> factory, Set<class_2248> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** As the game does when it loads a saved block entity: make it, then load it. */
    public T create(class_2338 pos, class_2680 state) {
        if (!validBlocks.contains(state.method_26204())) {
            throw new IllegalArgumentException("Invalid block for this block entity type: " + state.method_26204());
        }
        return factory.apply(pos, state);
    }
}
