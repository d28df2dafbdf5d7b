package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/** Stand-in for Fabric API's BlockEntityRendererRegistry: the renderer the game makes for each type. */
public final class BlockEntityRendererRegistry {
    private static final Map<class_2591<?>, class_5614<?>> PROVIDERS = new HashMap<>();

    private BlockEntityRendererRegistry() {
    }

    public static <E extends class_2586> void register(class_2591<? extends E> type, class_5614<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * This create method exists only in the stub; Fabric API's registry only records providers,
     * and the game builds the renderers itself.
     */
    @SuppressWarnings("unchecked")
    public static <E extends class_2586> class_827<E> create(class_2591<E> type) {
        class_5614<E> provider = (class_5614<E>) PROVIDERS.get(type);
        return provider == null ? null : provider.create(new class_5614.class_5615());
    }
}
