package net.minecraft;

/** Stand-in for Minecraft's Blocks: air and the lamp-coloured blocks. */
public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(new class_4970.class_2251()); // air
    public static final class_2248 field_10002 = new class_2248(new class_4970.class_2251()); // red
    public static final class_2248 field_10205 = new class_2248(new class_4970.class_2251()); // yellow
    public static final class_2248 field_10234 = new class_2248(new class_4970.class_2251()); // green
    public static final class_2248 field_10153 = new class_2248(new class_4970.class_2251()); // white
    public static final class_2248 field_27159 = new class_2248(new class_4970.class_2251()); // violet
    public static final class_2248 field_10458 = new class_2248(new class_4970.class_2251()); // off

    private class_2246() {
    }
}
