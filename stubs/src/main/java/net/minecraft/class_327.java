package net.minecraft;

/** Stand-in for Minecraft's Font: six pixels a character. */
public final class class_327 {
    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }
}
