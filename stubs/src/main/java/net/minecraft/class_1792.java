package net.minecraft;

/** Stand-in for Minecraft's Item, with its Properties. */
public class class_1792 implements class_1935 {
    public class_1792(class_1793 properties) {
    }

    /** Stand-in for Item.Properties. */
    public static class class_1793 {
    }
}
