package net.minecraft;

/** Stand-in for Minecraft's UseOnContext: who used an item on which block of which level. */
public class class_1838 {
    private final class_1937 level;
    private final class_1657 player;
    private final class_2338 clickedPos;

    public class_1838(class_1937 level, class_1657 player, class_2338 clickedPos) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
    }

    public class_1937 method_8045() {
        return level;
    }

    public class_2338 method_8037() {
        return clickedPos;
    }

    public class_1657 method_8036() {
        return player;
    }
}
