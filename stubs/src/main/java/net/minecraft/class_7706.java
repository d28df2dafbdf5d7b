package net.minecraft;

/** Stand-in for Minecraft's CreativeModeTabs: the key of the tab the mod's block is listed in. */
public final class class_7706 {
    public static final class_2960 field_40198 = new class_2960("minecraft", "functional_blocks");

    private class_7706() {
    }
}
