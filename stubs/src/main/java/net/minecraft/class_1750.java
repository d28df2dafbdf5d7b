package net.minecraft;

/** Stand-in for Minecraft's BlockPlaceContext: placing a block while looking one way. */
public class class_1750 extends class_1838 {
    private final class_2350 horizontalDirection;

    public class_1750(class_1937 level, class_1657 player, class_2338 pos, class_2350 horizontalDirection) {
        super(level, player, pos);
        this.horizontalDirection = horizontalDirection;
    }

    public class_2350 method_8042() {
        return horizontalDirection;
    }
}
