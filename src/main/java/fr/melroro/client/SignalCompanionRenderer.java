/*
 * Client renderer that draws up to two scaled-down lamp blocks, upper and lower, in the colours
 * the companion entity holds. The pose is moved to the block centre and rotated by FACING before
 * both lamps are drawn, so the lamp offsets are in the block's own frame, and each lamp pushes and
 * pops its own pose. OFF lamps are skipped, and YELLOW_FLASHING blinks by client world game time.
 */
package fr.melroro.client;

import fr.melroro.block.SignalCompanionBlock;
import fr.melroro.block.entity.SignalCompanionBlockEntity;
import fr.melroro.signal.SignalLampColor;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class SignalCompanionRenderer implements class_827<SignalCompanionBlockEntity> {

    public SignalCompanionRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(SignalCompanionBlockEntity companion, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight, int packedOverlay) {
        class_2680 state = companion.method_11010();
        // States without FACING fall back to north.
        class_2350 facing = state.method_28498(SignalCompanionBlock.FACING)
                ? state.method_11654(SignalCompanionBlock.FACING) : class_2350.field_11043;

        poseStack.method_22903();
        poseStack.method_22904(0.5D, 0.5D, 0.5D);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-facing.method_10144()));

        // The lamps sit 0.2 above and 0.2 below centre, offset 0.405 along −Z in the rotated
        // frame.
        renderLamp(companion.getUpperLamp(), 0.0D, 0.2D, -0.405D, poseStack, bufferSource, packedOverlay);
        renderLamp(companion.getLowerLamp(), 0.0D, -0.2D, -0.405D, poseStack, bufferSource, packedOverlay);

        poseStack.method_22909();
    }

    private static void renderLamp(SignalLampColor color, double x, double y, double z, class_4587 poseStack,
                                   class_4597 bufferSource, int packedOverlay) {
        if (color == SignalLampColor.OFF) {
            return;
        }
        // Flashing lamps are hidden during the second half of each 20-tick cycle
        if (color == SignalLampColor.YELLOW_FLASHING) {
            // Without a client world the time is 0, which falls in the visible half. Example: time
            // 25 gives 25 % 20 = 5, so the lamp is drawn; time 33 gives 13, so it is hidden.
            long gameTime = class_310.method_1551().field_1687 == null ? 0L
                    : class_310.method_1551().field_1687.method_8510();
            if ((gameTime % 20L) >= 10L) {
                return;
            }
        }

        class_2248 lampBlock = switch (color) {
            case RED -> class_2246.field_10002;
            case YELLOW, YELLOW_FLASHING -> class_2246.field_10205;
            case GREEN -> class_2246.field_10234;
            case WHITE -> class_2246.field_10153;
            case VIOLET -> class_2246.field_27159;
            // A switch expression must cover every constant, even though OFF has already returned
            // above.
            case OFF -> class_2246.field_10458;
        };

        poseStack.method_22903();
        // The shift is half the scale on each axis (0.105 = 0.21 / 2, 0.035 = 0.07 / 2), so the
        // shrunken unit block is centred on (x, y, z).
        poseStack.method_22904(x - 0.105D, y - 0.105D, z - 0.035D);
        poseStack.method_22905(0.21F, 0.21F, 0.07F);
        // Passes a constant light value in place of the packedLight that method_3569 receives.
        class_310.method_1551().method_1541().method_3353(
                lampBlock.method_9564(),
                poseStack,
                bufferSource,
                15728880,
                packedOverlay
        );
        poseStack.method_22909();
    }
}
