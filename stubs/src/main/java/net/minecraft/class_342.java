package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** Stand-in for Minecraft's EditBox: a value kept within its filter and length limit. */
public class class_342 extends class_339 {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    /** A value the filter refuses is ignored; a longer one is cut to the limit. */
    public void method_1852(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void method_1890(Predicate<String> filter) {
        this.filter = filter;
    }

    public void method_1863(Consumer<String> responder) {
        this.responder = responder;
    }

    public String method_1882() {
        return value;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_27535(class_310.method_1551().field_1772, class_2561.method_43470(value), x, y, 0xE0E0E0);
    }
}
