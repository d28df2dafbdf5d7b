/*
 * Settings screen that edits a copy of the current configuration through two numeric distance
 * fields and two on/off buttons, with reset, save and cancel actions. Edits change only
 * editedConfig. Save hands the copy to ConfigManager only after both distances pass
 * readValidatedDistance and sanitize has run, while cancel and close return to the parent screen
 * and store nothing. method_25426 can run more than once, since reset rebuilds through
 * method_41843, and each rebuild keeps the edited copy and any typed text. method_25394 recomputes
 * the same layout figures, so the labels stay level with the widgets.
 */
package fr.melroro.client;

import fr.melroro.config.MelroRoConfig;
import fr.melroro.config.ConfigManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public class MelroRoConfigScreen extends class_437 {
    /**
     * Layout sizes in GUI pixels. ROW_HEIGHT is the step between option rows and is used by both
     * widget placement and label drawing.
     */
    private static final int CONTENT_WIDTH = 300;
    private static final int FIELD_WIDTH = 90;
    private static final int FIELD_HEIGHT = 20;
    private static final int OPTION_BUTTON_WIDTH = 90;
    private static final int OPTION_BUTTON_HEIGHT = 20;
    private static final int ACTION_BUTTON_WIDTH = 100;
    private static final int ACTION_BUTTON_HEIGHT = 20;
    private static final int ROW_HEIGHT = 28;

    private final class_437 parent;
    /**
     * Working copy of the settings. It is null until the first init and is then kept across
     * rebuilds until reset replaces it.
     */
    private MelroRoConfig editedConfig;
    private class_342 straightDistanceField;
    private class_342 bezierDistanceField;
    private class_5676<Boolean> approachSignalsButton;
    private class_5676<Boolean> manoeuvreSignalsButton;
    /**
     * Message drawn below the action buttons. It is cleared on each rebuild and whenever a field's
     * text changes.
     */
    private class_2561 validationMessage;

    public MelroRoConfigScreen(class_437 parent) {
        super(class_2561.method_43471("screen.melroro.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Keep the values being edited when the widgets are rebuilt, typed text included
        if (editedConfig == null) {
            editedConfig = ConfigManager.get().copy();
        }
        // The old fields are kept so their text can be copied into the new ones, because that text
        // may be unsaved typing that editedConfig does not hold.
        class_342 previousStraightField = straightDistanceField;
        class_342 previousBezierField = bezierDistanceField;
        // Cleared on every rebuild. resetFieldsToDefaults sets its message after the rebuild so
        // that the message survives.
        validationMessage = null;

        // Example: a 400×240 screen gives centerX 200, contentLeft 50, controlX 50 + 300 − 90 =
        // 260 and startY max(42, 120 − 100) = 42.
        int centerX = field_22789 / 2;
        int contentLeft = centerX - CONTENT_WIDTH / 2;
        int controlX = contentLeft + CONTENT_WIDTH - FIELD_WIDTH;
        int startY = Math.max(42, field_22790 / 2 - 100);

        straightDistanceField = createNumberField(
                controlX,
                startY,
                editedConfig.maxStraightSignalPlacementDistance,
                class_2561.method_43471("screen.melroro.straight_distance")
        );
        if (previousStraightField != null) {
            straightDistanceField.method_1852(previousStraightField.method_1882());
        }
        method_37063(straightDistanceField);

        bezierDistanceField = createNumberField(
                controlX,
                startY + ROW_HEIGHT,
                editedConfig.maxBezierSignalPlacementDistance,
                class_2561.method_43471("screen.melroro.bezier_distance")
        );
        if (previousBezierField != null) {
            bezierDistanceField.method_1852(previousBezierField.method_1882());
        }
        method_37063(bezierDistanceField);

        approachSignalsButton = class_5676.method_32613(editedConfig.enableApproachSignals)
                .method_32617(
                        contentLeft + CONTENT_WIDTH - OPTION_BUTTON_WIDTH,
                        startY + ROW_HEIGHT * 2,
                        OPTION_BUTTON_WIDTH,
                        OPTION_BUTTON_HEIGHT,
                        class_2561.method_43471("screen.melroro.approach_signals"),
                        (button, value) -> editedConfig.enableApproachSignals = value
                );
        method_37063(approachSignalsButton);

        manoeuvreSignalsButton = class_5676.method_32613(editedConfig.enableManoeuvreSignals)
                .method_32617(
                        contentLeft + CONTENT_WIDTH - OPTION_BUTTON_WIDTH,
                        startY + ROW_HEIGHT * 3,
                        OPTION_BUTTON_WIDTH,
                        OPTION_BUTTON_HEIGHT,
                        class_2561.method_43471("screen.melroro.manoeuvre_signals"),
                        (button, value) -> editedConfig.enableManoeuvreSignals = value
                );
        method_37063(manoeuvreSignalsButton);

        // Save and Cancel sit on the sixth row, 5 px either side of centre, and Reset is centred
        // one row above them.
        int actionButtonsY = startY + ROW_HEIGHT * 5;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.melroro.reset"), button -> resetFieldsToDefaults())
                .method_46434(centerX - ACTION_BUTTON_WIDTH / 2, actionButtonsY - ROW_HEIGHT, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.melroro.save"), button -> saveAndClose())
                .method_46434(centerX - ACTION_BUTTON_WIDTH - 5, actionButtonsY, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.melroro.cancel"), button -> method_25419())
                .method_46434(centerX + 5, actionButtonsY, ACTION_BUTTON_WIDTH, ACTION_BUTTON_HEIGHT)
                .method_46431());

        method_48265(straightDistanceField);
    }

    private class_342 createNumberField(int x, int y, int value, class_2561 narration) {
        class_342 field = new class_342(field_22793, x, y, FIELD_WIDTH, FIELD_HEIGHT, narration);
        // The length limit is the digit count of the maximum distance, which is 3 characters.
        field.method_1880(String.valueOf(MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE).length());
        field.method_1852(String.valueOf(value));
        // The filter refuses any edit that would leave text failing isValidNumericInput, so the
        // field never holds letters or values above the maximum.
        field.method_1890(this::isValidNumericInput);
        // Any text change clears a stale validation or reset message.
        field.method_1863(ignored -> validationMessage = null);
        return field;
    }

    private boolean isValidNumericInput(String text) {
        if (text == null || text.isEmpty()) {
            // Empty text is accepted while typing so the field can be cleared;
            // readValidatedDistance still rejects it on save.
            return true;
        }

        // Accepts digits only, so signs and spaces are refused before parsing.
        for (int index = 0; index < text.length(); index++) {
            if (!Character.isDigit(text.charAt(index))) {
                return false;
            }
        }

        try {
            int value = Integer.parseInt(text);
            // Only the upper bound is checked here, so a value below the minimum can be typed on
            // the way to a larger one. The lower bound is enforced on save.
            return value <= MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private void saveAndClose() {
        Integer straightDistance = readValidatedDistance(straightDistanceField);
        Integer bezierDistance = readValidatedDistance(bezierDistanceField);

        // If either field is invalid, the allowed range is shown and the screen stays open with
        // nothing written.
        if (straightDistance == null || bezierDistance == null) {
            validationMessage = class_2561.method_43469(
                    "screen.melroro.invalid_distance",
                    MelroRoConfig.MIN_SIGNAL_PLACEMENT_DISTANCE,
                    MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE
            );
            return;
        }

        // The distances are copied in before sanitize, so sanitize sees the final values. The
        // toggles were already written into editedConfig by their buttons.
        editedConfig.maxStraightSignalPlacementDistance = straightDistance;
        editedConfig.maxBezierSignalPlacementDistance = bezierDistance;
        editedConfig.sanitize();

        ConfigManager.set(editedConfig);
        ConfigManager.save();
        closeToParent();
    }

    private Integer readValidatedDistance(class_342 field) {
        // Returns null (invalid) if the field was never created.
        if (field == null) {
            return null;
        }

        String text = field.method_1882();
        if (text == null || text.isBlank()) {
            return null;
        }

        try {
            int value = Integer.parseInt(text);
            // Both bounds are inclusive, so MIN and MAX themselves are accepted.
            if (value < MelroRoConfig.MIN_SIGNAL_PLACEMENT_DISTANCE) {
                return null;
            }
            if (value > MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE) {
                return null;
            }
            return value;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private void resetFieldsToDefaults() {
        // editedConfig and the fields are reset before the rebuild, so rebuilt widgets use the
        // defaults instead of the edited values.
        editedConfig = new MelroRoConfig();
        // The old field text has to be overwritten because method_25426 copies text from the
        // previous fields, which would otherwise carry over the old typing.
        straightDistanceField.method_1852(String.valueOf(editedConfig.maxStraightSignalPlacementDistance));
        bezierDistanceField.method_1852(String.valueOf(editedConfig.maxBezierSignalPlacementDistance));
        method_41843();
        validationMessage = class_2561.method_43471("screen.melroro.reset_done");
    }

    @Override
    public void method_25419() {
        closeToParent();
    }

    private void closeToParent() {
        class_310 minecraft = field_22787;
        // Does nothing when field_22787 is null.
        if (minecraft != null) {
            minecraft.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, 18, 0xFFFFFF);

        // Uses the same formulas as method_25426; if either copy changes alone, the labels drift
        // from their widgets.
        int centerX = field_22789 / 2;
        int contentLeft = centerX - CONTENT_WIDTH / 2;
        int startY = Math.max(42, field_22790 / 2 - 100);

        drawOptionLabel(graphics, class_2561.method_43471("screen.melroro.straight_distance"), contentLeft, startY);
        drawOptionLabel(graphics, class_2561.method_43471("screen.melroro.bezier_distance"), contentLeft, startY + ROW_HEIGHT);
        drawOptionLabel(graphics, class_2561.method_43471("screen.melroro.approach_signals"), contentLeft, startY + ROW_HEIGHT * 2);
        drawOptionLabel(graphics, class_2561.method_43471("screen.melroro.manoeuvre_signals"), contentLeft, startY + ROW_HEIGHT * 3);

        graphics.method_27534(
                field_22793,
                class_2561.method_43469(
                        "screen.melroro.allowed_range",
                        MelroRoConfig.MIN_SIGNAL_PLACEMENT_DISTANCE,
                        MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE
                ),
                centerX,
                startY + ROW_HEIGHT * 4,
                0x808080
        );

        if (validationMessage != null) {
            // Drawn one row below Save and Cancel.
            graphics.method_27534(field_22793, validationMessage, centerX, startY + ROW_HEIGHT * 6, 0xFF8080);
        }

        // The superclass call draws the widgets after the labels and texts above.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void drawOptionLabel(class_332 graphics, class_2561 label, int x, int rowY) {
        // The 6 px offset moves the text down into the row so it lines up with the 20-pixel widget
        // beside it.
        graphics.method_27535(field_22793, label, x, rowY + 6, 0xA0A0A0);
    }
}
