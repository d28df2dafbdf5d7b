package net.minecraft;

/** Stand-in for Minecraft's AbstractWidget: a box with a message. */
public abstract class class_339 {
    public final int x;
    public final int y;
    private final class_2561 message;

    /**
     * Unlike the game's widget, this one has no width or height, and x and y can never move.
     */
    protected class_339(int x, int y, class_2561 message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_27535(class_310.method_1551().field_1772, message, x, y, 0xFFFFFF);
    }
}
