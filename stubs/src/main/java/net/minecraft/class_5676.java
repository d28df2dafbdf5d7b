package net.minecraft;

import java.util.List;

/** Stand-in for Minecraft's CycleButton: a press moves to the next value and tells the listener. */
public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final class_5679<T> listener;
    private T value;

    private class_5676(int x, int y, class_2561 label, List<T> values, T value, class_5679<T> listener) {
        super(x, y, label);
        this.values = values;
        this.value = value;
        this.listener = listener;
    }

    public static class_5677<Boolean> method_32613(boolean initial) {
        return new class_5677<>(List.of(true, false), initial);
    }

    public T getValue() {
        return value;
    }

    public void onPress() {
        // Always steps forward, wrapping to the first value; the game steps backward while Shift
        // is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        listener.onValueChange(this, value);
    }

    /** Stand-in for CycleButton.Builder. */
    public static final class class_5677<T> {
        private final List<T> values;
        private final T initial;

        private class_5677(List<T> values, T initial) {
            this.values = values;
            this.initial = initial;
        }

        /**
         * Width and height are ignored here.
         */
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5679<T> listener) {
            return new class_5676<>(x, y, label, values, initial, listener);
        }
    }

    /** Stand-in for CycleButton.OnValueChange. */
    @FunctionalInterface
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
