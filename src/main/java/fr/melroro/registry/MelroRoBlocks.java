/*
 * Defines the signal companion block, and in register() records it, a block item wrapping it, and
 * its entry in a creative item group, all under one id.
 */
package fr.melroro.registry;

import fr.melroro.block.SignalCompanionBlock;

import net.fabricmc.fabric.api.item.v1.FabricItemSettings;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.FabricBlockSettings;
import net.minecraft.class_1747;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class MelroRoBlocks {
    /**
     * Built when this class initializes, so MelroRoBlockEntities can refer to it without waiting
     * for register(). strength(1.5F) sets both hardness and blast resistance to 1.5.
     */
    public static final SignalCompanionBlock SIGNAL_COMPANION = new SignalCompanionBlock(
            FabricBlockSettings.create()
                    .mapColor(class_3620.field_16005)
                    .strength(1.5F)
                    .method_22488());

    private MelroRoBlocks() {
    }

    public static void register() {
        // The same id is reused by MelroRoBlockEntities for the block entity type.
        class_2960 id = new class_2960("melroro", "signal_companion");
        class_2378.method_10230(class_7923.field_41175, id, SIGNAL_COMPANION);
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(SIGNAL_COMPANION, new FabricItemSettings()));
        // The listener adds the block to that group's entries each time the group's contents are
        // built.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198)
                .register(entries -> entries.method_45421(SIGNAL_COMPANION));
    }
}
