package com.simibubi.create.content.redstone.nixieTube;

import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/** Stand-in for Create's NixieTubeBlock: a tube facing one horizontal way. */
public class NixieTubeBlock extends class_2237 {
    public NixieTubeBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only a horizontal facing here; Create's tube also stores a floor, wall or ceiling face
        // that its getFacing uses.
        builder.method_11667(class_2741.field_12481);
    }

    public static class_2350 getFacing(class_2680 state) {
        return state.method_11654(class_2741.field_12481);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new NixieTubeBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return (tickLevel, pos, tickState, blockEntity) -> ((NixieTubeBlockEntity) blockEntity).tick();
    }
}
