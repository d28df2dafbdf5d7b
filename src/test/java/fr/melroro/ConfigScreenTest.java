/*
 * Each test runs on the mod's config screen as opened through ModMenu. The constructor builds a
 * TestWorld, saves the config so a file exists, and sets a plain parent screen before opening it.
 * Widgets are found by the translation key of their message. The AfterEach step puts the shared
 * config and its file back to defaults, so edits and saves in one test do not carry over.
 */
package fr.melroro;

import com.simibubi.create.content.trains.track.TrackTargetingBlockItem;
import com.terraformersmc.modmenu.ModMenu;

import fr.melroro.client.MelroRoConfigScreen;
import fr.melroro.config.ConfigManager;

import java.nio.file.Files;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The settings screen opened from Mod Menu, and signal placement at the configured distances. */
class ConfigScreenTest {
    private final class_310 client = class_310.method_1551();
    private final class_437 parent = new class_437(class_2561.method_43470("Mods")) { };

    ConfigScreenTest() throws Exception {
        new TestWorld();
        ConfigManager.save();
        client.method_1507(parent);
        ModMenu.openConfigScreen(client);
    }

    @AfterEach
    void restoreDefaults() {
        ConfigManager.resetToDefaults();
        ConfigManager.save();
    }

    private class_339 widget(String key) {
        // Matches the exact translation key of each child widget's message. orElseThrow makes the
        // test fail when no widget has that key.
        return client.field_1755.children().stream().filter(widget -> key.equals(widget.method_25369().getKey()))
                .findFirst().orElseThrow();
    }

    private class_342 field(String key) {
        return (class_342) widget("screen.melroro." + key);
    }

    private void press(String key) {
        // Plain buttons and cycling buttons (class_5676) both need a press, and only the plain
        // ones match class_4185. The approach_signals toggle is pressed through the cycling-button
        // branch.
        if (widget("screen.melroro." + key) instanceof class_4185 button) {
            button.onPress();
        } else {
            ((class_5676<?>) widget("screen.melroro." + key)).onPress();
        }
    }

    private String rendered() {
        // Draws the current screen into a recording graphics object and joins every text it drew.
        // This lets tests look for status messages.
        class_332 graphics = new class_332(400);
        client.field_1755.method_25394(graphics, 0, 0, 0);
        return String.join("\n", graphics.texts);
    }

    @Test
    void savesEditedValuesAndReturnsToTheParent() throws Exception {
        assertInstanceOf(MelroRoConfigScreen.class, client.field_1755);
        field("straight_distance").method_1852("100");
        field("bezier_distance").method_1852("200");
        // Approach signals are on by default, so one press turns them off. Saving writes all three
        // values and returns to the parent screen.
        press("approach_signals");
        press("save");

        assertSame(parent, client.field_1755);
        String saved = Files.readString(ConfigManager.getConfigPath());
        assertTrue(saved.contains("\"maxStraightSignalPlacementDistance\": 100"), saved);
        assertTrue(saved.contains("\"maxBezierSignalPlacementDistance\": 200"), saved);
        assertTrue(saved.contains("\"enableApproachSignals\": false"), saved);
    }

    @Test
    void invalidValuesResetAndCancelLeaveTheConfigAlone() throws Exception {
        String before = Files.readString(ConfigManager.getConfigPath());
        // An empty field and 5, which is below the minimum of 8, are both refused. The screen
        // stays open and shows the range message each time, and the file is not rewritten.
        for (String invalid : new String[]{"", "5"}) {
            field("straight_distance").method_1852(invalid);
            press("save");
            assertInstanceOf(MelroRoConfigScreen.class, client.field_1755);
            assertTrue(rendered().contains("Each distance must be a whole number from 8 to 256"), invalid);
        }
        assertEquals(before, Files.readString(ConfigManager.getConfigPath()));

        field("straight_distance").method_1852("12");
        // abc is not a number and 300 is above 256. The field keeps 12, the last text it accepted.
        field("straight_distance").method_1852("abc");
        field("straight_distance").method_1852("300");
        assertEquals("12", field("straight_distance").method_1882());

        // Reset refills the fields with the defaults, 64 and 256, but only on screen. It asks for
        // a save before anything is written.
        press("reset");
        assertEquals("64", field("straight_distance").method_1882());
        assertEquals("256", field("bezier_distance").method_1882());
        assertTrue(rendered().contains("Defaults restored; save to keep them"));

        field("straight_distance").method_1852("99");
        press("cancel");
        assertSame(parent, client.field_1755);
        // Cancel after an edit returns to the parent screen, leaving both the in-memory value and
        // the file as they were.
        assertEquals(64, ConfigManager.get().maxStraightSignalPlacementDistance);
        assertEquals(before, Files.readString(ConfigManager.getConfigPath()));
    }

    private static class_1269 place(boolean curve, int distance) {
        // Selects a straight or curved track target at the origin, then uses the signal item at x
        // = distance. The returned result shows whether placement was accepted.
        TrackTargetingBlockItem item = new TrackTargetingBlockItem(TestWorld.SIGNAL, new class_1792.class_1793());
        item.select(new class_2338(0, 0, 0), curve);
        return item.useOn(new class_1838(null, null, new class_2338(distance, 0, 0)));
    }

    @Test
    void signalsArePlacedWithinTheConfiguredDistances() {
        // With the defaults, 64 straight and 256 curved, a straight 40 is accepted, a straight 70
        // is refused and a curved 200 is accepted.
        assertEquals(class_1269.field_5812, place(false, 40));
        assertEquals(class_1269.field_5814, place(false, 70));
        assertEquals(class_1269.field_5812, place(true, 200));
        // These limits change only in memory, and AfterEach restores them. A straight 10 is then
        // past 8, a curved 120 is past 100, and a curved 90 fits.
        ConfigManager.get().maxStraightSignalPlacementDistance = 8;
        ConfigManager.get().maxBezierSignalPlacementDistance = 100;
        assertEquals(class_1269.field_5814, place(false, 10));
        assertEquals(class_1269.field_5814, place(true, 120));
        assertEquals(class_1269.field_5812, place(true, 90));
    }
}
