package net.fabricmc.fabric.api.object.builder.v1.block;

import net.minecraft.class_3620;
import net.minecraft.class_4970;

/** Stand-in for Fabric API's FabricBlockSettings. */
public final class FabricBlockSettings extends class_4970.class_2251 {
    public static FabricBlockSettings create() {
        return new FabricBlockSettings();
    }

    /** Map colour and hardness only matter to maps and mining, which this host has not. */
    public FabricBlockSettings mapColor(class_3620 color) {
        return this;
    }

    public FabricBlockSettings strength(float strength) {
        return this;
    }
}
