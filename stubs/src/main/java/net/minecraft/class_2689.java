package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's StateDefinition: the properties a block's states carry. */
public final class class_2689<O, S> {
    private final O owner;
    private final List<class_2769<?>> properties;

    private class_2689(O owner, List<class_2769<?>> properties) {
        this.owner = owner;
        this.properties = properties;
    }

    /** A state with each property at its first value. */
    @SuppressWarnings("unchecked")
    public S method_11664() {
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> property : properties) {
            values.put(property, property.values().get(0));
        }
        return (S) new class_2680((class_2248) owner, values);
    }

    /** Stand-in for StateDefinition.Builder. */
    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            // Adds without the game's checks, so a duplicate or single-valued property is accepted
            // where StateDefinition.Builder throws.
            properties.addAll(List.of(added));
            return this;
        }

        public class_2689<O, S> create() {
            return new class_2689<>(owner, List.copyOf(properties));
        }
    }
}
