package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: named values; a missing string reads "", a missing long 0. */
public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    /**
     * Null is stored and reads back as ""; the game's StringTag throws on null.
     */
    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Long value ? value : 0L;
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String value ? value : "";
    }
}
