package net.minecraft;

/** Stand-in for Minecraft's BaseEntityBlock: a block that owns a block entity. */
public abstract class class_2237 extends class_2248 {
    protected class_2237(class_4970.class_2251 properties) {
        super(properties);
    }

    public abstract class_2586 method_10123(class_2338 pos, class_2680 state);

    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <E extends class_2586, A extends class_2586> class_5558<A> method_31618(
            class_2591<A> type, class_2591<E> expectedType, class_5558<? super E> ticker) {
        return expectedType == type ? (class_5558<A>) ticker : null;
    }
}
