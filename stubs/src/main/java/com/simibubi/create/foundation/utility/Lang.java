package com.simibubi.create.foundation.utility;

import net.minecraft.class_2561;

/** Stand-in for Create's Lang: Create's keys carry the "create." prefix. */
public final class Lang {
    private Lang() {
    }

    public static class_2561 translateDirect(String key, Object... args) {
        return class_2561.method_43469("create." + key, args);
    }
}
