/*
 * Accepts any characters; the game rejects invalid ones.
 */
package net.minecraft;

/** Stand-in for Minecraft's ResourceLocation. */
public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
