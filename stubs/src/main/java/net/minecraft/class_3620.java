package net.minecraft;

/** Stand-in for Minecraft's MapColor. */
public final class class_3620 {
    public static final class_3620 field_16005 = new class_3620();
}
