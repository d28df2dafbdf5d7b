/*
 * Entry point run once when the mod initialises: it registers the mod's blocks, then its block
 * entities, then loads the configuration, and logs before and after, the second time with the
 * configuration path. MOD_ID is also the logger name and the resource namespace that the client
 * uses for its models.
 */
package fr.melroro;

import fr.melroro.config.ConfigManager;
import fr.melroro.registry.MelroRoBlockEntities;
import fr.melroro.registry.MelroRoBlocks;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MelroRo implements ModInitializer {
    public static final String MOD_ID = "melroro";
    public static final String MOD_NAME = "Better Signals";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initialisation de {}", MOD_NAME);

        MelroRoBlocks.register();
        MelroRoBlockEntities.register();
        ConfigManager.load();

        LOGGER.info("{} initialisé avec succès. Configuration : {}", MOD_NAME, ConfigManager.getConfigPath());
    }
}
