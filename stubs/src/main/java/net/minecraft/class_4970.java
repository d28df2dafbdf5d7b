package net.minecraft;

/** Stand-in for Minecraft's BlockBehaviour, with its Properties. */
public abstract class class_4970 {
    /** Stand-in for BlockBehaviour.Properties. */
    public static class class_2251 {
        /** Lets light and neighbouring faces through; this host draws no block faces. */
        public class_2251 method_22488() {
            return this;
        }
    }
}
