/*
 * Client entry point: it registers the train speed HUD and the renderer for companion block
 * entities. The PartialModel constants are built when the class initialises, each one pointing
 * into the mod's block/track_signal/ model directory under MOD_ID. They are public for other
 * client code and are not used in this class.
 */
package fr.melroro.client;

import com.jozufozu.flywheel.core.PartialModel;

import fr.melroro.MelroRo;
import fr.melroro.registry.MelroRoBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_2960;

public final class MelroRoClient implements ClientModInitializer {
    /**
     * Ends with a slash because model names are appended to it directly.
     */
    private static final String TRACK_SIGNAL_MODEL_DIRECTORY = "block/track_signal/";

    /**
     * These static initialisers run in declaration order. They can use
     * TRACK_SIGNAL_MODEL_DIRECTORY because it is a compile-time constant string, which stays true
     * as long as it remains a static final literal.
     */
    public static final PartialModel EMPTY_SIGNAL_PART = createTrackSignalModel("empty");
    public static final PartialModel GREEN_SIGNAL_TUBE = createTrackSignalModel("green_tube");
    public static final PartialModel GREEN_SIGNAL_GLOW = createTrackSignalModel("green_glow");
    public static final PartialModel VIOLET_SIGNAL_TUBE = createTrackSignalModel("violet_tube");
    public static final PartialModel VIOLET_SIGNAL_GLOW = createTrackSignalModel("violet_glow");
    public static final PartialModel MANOEUVRE_SIGNAL_BOX = createTrackSignalModel("manoeuvre_signal_box");
    public static final PartialModel BAPR_SIGNAL_BOX = createTrackSignalModel("bapr_signal_box");
    public static final PartialModel BIFURCATION_SIGNAL_BOX =
            createTrackSignalModel("bifurcation_signal_box");
    public static final PartialModel RALENTISSEMENT_SIGNAL_BOX = createTrackSignalModel("ralentissement_signal_box");

    @Override
    public void onInitializeClient() {
        TrainSpeedHud.register();
        // SignalCompanionRenderer::new matches the renderer factory; the constructor takes the
        // context and does not use it.
        BlockEntityRendererRegistry.register(MelroRoBlockEntities.SIGNAL_COMPANION, SignalCompanionRenderer::new);
        MelroRo.LOGGER.debug("Initialisation des ressources clientes et du compteur de vitesse de {}", MelroRo.MOD_NAME);
    }

    /**
     * Names resolve in the mod namespace under block/track_signal/. For example, "green_tube"
     * becomes melroro:block/track_signal/green_tube.
     */
    private static PartialModel createTrackSignalModel(String modelName) {
        return createPartialModel(TRACK_SIGNAL_MODEL_DIRECTORY + modelName);
    }

    private static PartialModel createPartialModel(String path) {
        return new PartialModel(new class_2960(MelroRo.MOD_ID, path));
    }
}
