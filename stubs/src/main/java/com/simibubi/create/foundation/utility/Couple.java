/*
 * Keeps only the two factories, get, set and the two getters, while Create's Couple also maps,
 * swaps and iterates its pair.
 */
package com.simibubi.create.foundation.utility;

import java.util.function.Supplier;

/** Stand-in for Create's Couple: a pair, where get(true) is the first value. */
public class Couple<T> {
    private T first;
    private T second;

    protected Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public static <T> Couple<T> create(Supplier<T> factory) {
        return new Couple<>(factory.get(), factory.get());
    }

    public T get(boolean first) {
        return first ? this.first : second;
    }

    public void set(boolean first, T value) {
        if (first) {
            this.first = value;
        } else {
            second = value;
        }
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }
}
