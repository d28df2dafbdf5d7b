package com.jozufozu.flywheel.core;

import net.minecraft.class_2960;

/** Stand-in for Flywheel's PartialModel: a model drawn apart from its block, named by its location. */
public class PartialModel {
    private final class_2960 location;

    public PartialModel(class_2960 location) {
        this.location = location;
    }

    public class_2960 getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
