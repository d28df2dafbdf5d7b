/*
 * Holds the signal companion block entity type, built from SignalCompanionBlockEntity's
 * constructor and tied to the signal companion block, and registers it under
 * melroro:signal_companion when register() is called.
 */
package fr.melroro.registry;

import fr.melroro.block.entity.SignalCompanionBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MelroRoBlockEntities {
    /**
     * Stays null until register() runs, so nothing may read it before then.
     */
    public static class_2591<SignalCompanionBlockEntity> SIGNAL_COMPANION;

    private MelroRoBlockEntities() {
    }

    public static void register() {
        // Uses the same id as the block, and the type is valid only for
        // MelroRoBlocks.SIGNAL_COMPANION.
        SIGNAL_COMPANION = class_2378.method_10230(
                class_7923.field_41181,
                new class_2960("melroro", "signal_companion"),
                FabricBlockEntityTypeBuilder.create(SignalCompanionBlockEntity::new, MelroRoBlocks.SIGNAL_COMPANION).build());
    }
}
