/*
 * Holds the single live MelroRoConfig and moves it between memory and melroro.json as
 * pretty-printed UTF-8 JSON. load reads or creates the file, set and resetToDefaults replace the
 * live object in memory only, and save writes whatever is live. Each of these paths runs validate,
 * so the distances they leave in place are clamped to the allowed range. A file that cannot be
 * read or parsed is replaced by defaults in memory but left untouched on disk.
 */
package fr.melroro.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fr.melroro.MelroRo;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Loads, creates and persists {@code melroro.json} in the Minecraft config directory.
 */
public final class ConfigManager {
    /**
     * Pretty printing keeps the file easy to edit by hand, and disabling HTML escaping writes
     * characters such as < and = literally.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("melroro.json");

    /**
     * Starts as defaults, so get returns a usable object even before load runs.
     */
    private static MelroRoConfig config = new MelroRoConfig();

    private ConfigManager() {
    }

    public static MelroRoConfig get() {
        return config;
    }

    public static void load() {
        ensureConfigDirectory();

        if (Files.notExists(CONFIG_PATH)) {
            config = new MelroRoConfig();
            validate();
            // The first run writes the defaults to disk, giving the user a file to edit.
            save();
            MelroRo.LOGGER.info("Configuration Better Signals créée dans {}", CONFIG_PATH);
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file; keys missing from the JSON keep their field
            // defaults because Gson builds the object through MelroRoConfig's no-argument
            // constructor.
            MelroRoConfig loadedConfig = GSON.fromJson(reader, MelroRoConfig.class);
            if (loadedConfig == null) {
                MelroRo.LOGGER.warn("Le fichier {} est vide. Les valeurs par défaut seront utilisées.", CONFIG_PATH);
                config = new MelroRoConfig();
            } else {
                config = loadedConfig;
            }

            boolean corrected = validate();
            // The file is rewritten only when clamping changed something, so load never reformats
            // an in-range file.
            if (corrected) {
                MelroRo.LOGGER.warn("Certaines valeurs de {} étaient invalides et ont été corrigées.", CONFIG_PATH);
                save();
            }
            MelroRo.LOGGER.info("Configuration Better Signals chargée depuis {}", CONFIG_PATH);
        } catch (JsonParseException exception) {
            config = new MelroRoConfig();
            validate();
            MelroRo.LOGGER.error("Le fichier de configuration {} contient un JSON invalide. Les valeurs par défaut seront utilisées.", CONFIG_PATH, exception);
        } catch (IOException exception) {
            config = new MelroRoConfig();
            validate();
            MelroRo.LOGGER.error("Impossible de lire la configuration {}. Les valeurs par défaut seront utilisées.", CONFIG_PATH, exception);
        }
    }

    public static void save() {
        ensureConfigDirectory();
        // Clamping before writing means an out-of-range value placed directly on the live object
        // is never written as is.
        validate();

        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
            GSON.toJson(config, MelroRoConfig.class, writer);
            MelroRo.LOGGER.debug("Configuration Better Signals enregistrée dans {}", CONFIG_PATH);
        } catch (IOException exception) {
            MelroRo.LOGGER.error("Impossible d'enregistrer la configuration dans {}.", CONFIG_PATH, exception);
        }
    }

    /**
     * Keeps newConfig itself without copying, so later edits to it change the live config; nothing
     * is written until save is called.
     */
    public static void set(MelroRoConfig newConfig) {
        if (newConfig == null) {
            config = new MelroRoConfig();
        } else {
            config = newConfig;
        }
        validate();
    }

    public static void resetToDefaults() {
        config = new MelroRoConfig();
        validate();
    }

    public static Path getConfigPath() {
        return CONFIG_PATH;
    }

    private static boolean validate() {
        if (config == null) {
            config = new MelroRoConfig();
            // A null config counts as a correction.
            return true;
        }

        boolean corrected = false;
        // Only the two distances are checked, since the boolean flags have no invalid value; for
        // example, 4 becomes 8, 300 becomes 256 and 64 is unchanged.
        int validatedStraightDistance = clampDistance(config.maxStraightSignalPlacementDistance);
        if (validatedStraightDistance != config.maxStraightSignalPlacementDistance) {
            config.maxStraightSignalPlacementDistance = validatedStraightDistance;
            corrected = true;
        }

        int validatedBezierDistance = clampDistance(config.maxBezierSignalPlacementDistance);
        if (validatedBezierDistance != config.maxBezierSignalPlacementDistance) {
            config.maxBezierSignalPlacementDistance = validatedBezierDistance;
            corrected = true;
        }

        return corrected;
    }

    /**
     * This is the same clamp as MelroRoConfig.clamp, and the two must keep identical bounds.
     */
    private static int clampDistance(int value) {
        return Math.max(MelroRoConfig.MIN_SIGNAL_PLACEMENT_DISTANCE, Math.min(value, MelroRoConfig.MAX_SIGNAL_PLACEMENT_DISTANCE));
    }

    private static void ensureConfigDirectory() {
        Path parentDirectory = CONFIG_PATH.getParent();
        // getParent is null only for a path with no parent, in which case there is no directory to
        // create.
        if (parentDirectory == null) {
            return;
        }

        try {
            // A failure here is logged but not thrown; the read or write that follows then reports
            // its own error.
            Files.createDirectories(parentDirectory);
        } catch (IOException exception) {
            MelroRo.LOGGER.error("Impossible de créer le dossier de configuration {}.", parentDirectory, exception);
        }
    }
}
