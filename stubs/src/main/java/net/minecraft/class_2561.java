package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Component: literal or translatable text. A key is resolved through the
 * assets/NAMESPACE/lang/en_us.json files on the class path (tried for each part of the key); a
 * missing key shows as the key itself.
 */
public final class class_2561 {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private final String key;
    private final String text;
    private final Object[] args;

    private class_2561(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, null, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, null, args);
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(null, text, new Object[0]);
    }

    public String getKey() {
        return key;
    }

    public String getString() {
        if (key == null) {
            return text;
        }
        String pattern = translate(key);
        if (pattern == null) {
            return key;
        }
        Object[] resolved = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            resolved[index] = args[index] instanceof class_2561 component ? component.getString() : args[index];
        }
        // Uses String.format, which takes more placeholders than the game's %s and %1$s forms.
        return String.format(pattern, resolved);
    }

    private static synchronized String translate(String key) {
        // Only the lang files of namespaces named by parts of the key are read, where the game
        // loads every namespace's file.
        for (String namespace : key.split("\\.")) {
            String value = LANGUAGES.computeIfAbsent(namespace, class_2561::load).get(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Map<String, String> load(String namespace) {
        InputStream stream = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (stream == null) {
            return Map.of();
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
