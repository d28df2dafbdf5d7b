package net.minecraft;

/** Stand-in for Minecraft's BlockEntity: its type, level and position, save and load, update tag and packet. */
public class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private final class_2680 initialState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.initialState = state;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public void method_31662(class_1937 level) {
        field_11863 = level;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    /** The state the level holds at this position, or the one it was made with outside a level. */
    public class_2680 method_11010() {
        return field_11863 == null ? initialState : field_11863.method_8320(field_11867);
    }

    /** Marks the block entity to be saved with its chunk. */
    public void method_5431() {
    }

    protected void method_11007(class_2487 tag) {
    }

    public void method_11014(class_2487 tag) {
    }

    public class_2487 method_38244() {
        class_2487 tag = new class_2487();
        method_11007(tag);
        return tag;
    }

    public class_2487 method_16887() {
        return new class_2487();
    }

    public class_2596 method_38235() {
        return null;
    }
}
