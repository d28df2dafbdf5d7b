package net.minecraft;

/** Stand-in for Minecraft's InteractionResult. */
public enum class_1269 {
    field_5812, // SUCCESS
    field_5811, // PASS
    field_5814  // FAIL
}
