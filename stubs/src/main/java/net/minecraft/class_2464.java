package net.minecraft;

/** Stand-in for Minecraft's RenderShape. */
public enum class_2464 {
    field_11458 // MODEL
}
