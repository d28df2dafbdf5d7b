package net.minecraft;

/** Stand-in for Minecraft's client: its player, level, options, font, block renderer and current screen. */
public final class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_1657 field_1724;
    public class_1937 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final class_776 blockRenderer = new class_776();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_776 method_1541() {
        return blockRenderer;
    }

    /** Shows a screen, sized to a 400 by 240 window. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, 400, 240);
        }
    }
}
