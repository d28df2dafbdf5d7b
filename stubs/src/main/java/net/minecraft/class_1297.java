package net.minecraft;

/** Stand-in for Minecraft's Entity: an id and a position that the host moves. */
public class class_1297 {
    private static int nextId;
    private final int id = nextId++;
    public class_243 position = new class_243(0, 0, 0);

    public class_243 method_19538() {
        return position;
    }

    public int method_5628() {
        return id;
    }
}
