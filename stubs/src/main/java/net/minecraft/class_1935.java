package net.minecraft;

/** Stand-in for Minecraft's ItemLike: what a creative tab can list. */
public interface class_1935 {
}
