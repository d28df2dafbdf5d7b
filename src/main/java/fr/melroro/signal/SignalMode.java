/*
 * Six signal modes, each with a lowercase serialized name. fromSerializedName ignores case, so
 * "Bifurcation" gives BIFURCATION, while null, blank or unknown input such as "foo" gives NORMAL.
 * isSelectable is true for every mode.
 */
package fr.melroro.signal;

public enum SignalMode {
    NORMAL("normal"),
    CHAIN("chain"),
    RALENTISSEMENT("ralentissement"),
    BIFURCATION("bifurcation"),
    MANOEUVRE("manoeuvre"),
    BAPR_WARNING("bapr_warning");

    private final String serializedName;

    SignalMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public String getSerializedName() {
        return serializedName;
    }

    public boolean isSelectable() {
        return true;
    }

    public static SignalMode fromSerializedName(String name) {
        if (name == null || name.isBlank()) {
            return NORMAL;
        }

        for (SignalMode mode : values()) {
            if (mode.serializedName.equalsIgnoreCase(name)) {
                return mode;
            }
        }

        return NORMAL;
    }
}
