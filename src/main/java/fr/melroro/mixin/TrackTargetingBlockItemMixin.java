/*
 * Replaces the two fixed distance constants in TrackTargetingBlockItem.useOn with configured
 * values: the straight-track limit for 16.0 and the curved-track limit for 80.
 */
package fr.melroro.mixin;

import com.simibubi.create.content.trains.track.TrackTargetingBlockItem;

import fr.melroro.config.ConfigManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Étend les deux limites de placement de Create aux valeurs de la configuration.
 */
@Mixin(TrackTargetingBlockItem.class)
public abstract class TrackTargetingBlockItemMixin {

    /**
     * require = 1 makes mixin application fail if useOn lacks this constant; the config is read on
     * every call, so a changed value applies at the next use, and the original value is ignored.
     */
    @ModifyConstant(
            method = "useOn",
            constant = @Constant(doubleValue = 16.0),
            require = 1
    )
    private double melroro$modifyStraightDistance(double originalDistance) {
        return ConfigManager.get().maxStraightSignalPlacementDistance;
    }

    @ModifyConstant(
            method = "useOn",
            constant = @Constant(doubleValue = 80),
            require = 1
    )
    private double melroro$modifyBezierDistance(double originalDistance) {
        return ConfigManager.get().maxBezierSignalPlacementDistance;
    }
}
