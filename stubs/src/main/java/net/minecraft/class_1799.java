package net.minecraft;

/** Stand-in for Minecraft's ItemStack (only passed along). */
public class class_1799 {
}
