package net.minecraft;

/** Stand-in for Minecraft's Options. */
public final class class_315 {
    public boolean field_1842; // hideGui
}
