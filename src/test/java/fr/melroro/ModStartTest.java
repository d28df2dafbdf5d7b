/*
 * The tests check what exists once the mod has started. The companion block, its item and its
 * block entity type are registered under one id, and the item is listed in a creative tab. Loading
 * the config creates the file with defaults when it is missing, clamps and rewrites distances that
 * are out of range, and falls back to defaults when the file cannot be read. Each test ends by
 * deleting the file and reloading, so the shared config is back to defaults.
 */
package fr.melroro;

import fr.melroro.block.SignalCompanionBlock;
import fr.melroro.block.entity.SignalCompanionBlockEntity;
import fr.melroro.config.ConfigManager;
import fr.melroro.config.MelroRoConfig;
import fr.melroro.registry.MelroRoBlockEntities;
import fr.melroro.registry.MelroRoBlocks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as the agent started it: registrations, creative tab entry, config file. */
class ModStartTest {
    private static final class_2960 ID = new class_2960("melroro", "signal_companion");
    private final Path file = ConfigManager.getConfigPath();

    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(file);
        ConfigManager.load();
    }

    @Test
    void startRegistersBlockItemAndBlockEntityTypeAndListsTheItem() {
        // The three registries are looked up with the same id: one holds the block, one holds the
        // block item for it, and one holds the block entity type. That type creates a
        // SignalCompanionBlockEntity.
        assertInstanceOf(SignalCompanionBlock.class, class_7923.field_41175.get(ID));
        assertSame(MelroRoBlocks.SIGNAL_COMPANION, ((class_1747) class_7923.field_41178.get(ID)).getBlock());
        assertSame(MelroRoBlockEntities.SIGNAL_COMPANION, class_7923.field_41181.get(ID));
        assertInstanceOf(SignalCompanionBlockEntity.class, MelroRoBlockEntities.SIGNAL_COMPANION
                .create(new class_2338(0, 0, 0), MelroRoBlocks.SIGNAL_COMPANION.method_9564()));

        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        // Firing the modify-entries event for that tab into an empty entries object collects
        // exactly one item, the companion.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).invoker().modifyEntries(entries);
        assertEquals(1, entries.items.size());
        assertSame(MelroRoBlocks.SIGNAL_COMPANION, entries.items.get(0));
    }

    @Test
    void missingConfigIsCreatedWithDefaults() throws Exception {
        Files.deleteIfExists(file);
        ConfigManager.load();
        MelroRoConfig loaded = read();
        assertEquals(64, loaded.maxStraightSignalPlacementDistance);
        assertEquals(256, loaded.maxBezierSignalPlacementDistance);
        assertTrue(loaded.enableApproachSignals);
        assertTrue(loaded.enableManoeuvreSignals);
    }

    @Test
    void outOfRangeDistancesAreClampedAndRewritten() throws Exception {
        // 4 is raised to the minimum of 8 and 300 is lowered to the maximum of 256, while the
        // boolean keeps its false. Reading the file back shows the clamped numbers were written to
        // disk.
        Files.writeString(file, "{\"maxStraightSignalPlacementDistance\": 4, \"maxBezierSignalPlacementDistance\": 300,"
                + " \"enableApproachSignals\": false}");
        ConfigManager.load();
        assertEquals(8, ConfigManager.get().maxStraightSignalPlacementDistance);
        assertEquals(256, ConfigManager.get().maxBezierSignalPlacementDistance);
        assertFalse(ConfigManager.get().enableApproachSignals);
        assertEquals(8, read().maxStraightSignalPlacementDistance);
        assertEquals(256, read().maxBezierSignalPlacementDistance);
    }

    @Test
    void invalidOrEmptyFileFallsBackToDefaults() throws Exception {
        for (String content : new String[]{"{ not json", ""}) {
            // The in-memory value is set to 99 before each load, so falling back to 64 shows that
            // load replaces the current values rather than keeping them. This holds for broken
            // JSON and for an empty file alike.
            ConfigManager.get().maxStraightSignalPlacementDistance = 99;
            Files.writeString(file, content);
            ConfigManager.load();
            assertEquals(64, ConfigManager.get().maxStraightSignalPlacementDistance, content);
            assertEquals(256, ConfigManager.get().maxBezierSignalPlacementDistance, content);
        }
    }

    private MelroRoConfig read() throws Exception {
        // Parses the file directly with Gson, skipping ConfigManager's clamping, so the result
        // shows what is on disk.
        return new com.google.gson.Gson().fromJson(Files.readString(file), MelroRoConfig.class);
    }
}
