package net.minecraft;

/** Stand-in for Minecraft's RenderType. */
public final class class_1921 {
    private static final class_1921 SOLID = new class_1921();

    /**
     * Only this one render type exists here; Minecraft's class has many.
     */
    public static class_1921 method_23579() {
        return SOLID;
    }
}
