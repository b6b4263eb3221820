/*
 * Holds one shared Config read from a JSON file and hands it out through getInstance, either whole
 * or as its output path converted to a Path. The file is read once, when the single instance is
 * constructed. loadConfig can also be called statically to read any other file.
 */
package at.quarimex.swkom.exercisechecker.service;

import at.quarimex.swkom.exercisechecker.model.Config;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigService {

    private static final Logger log = LoggerFactory.getLogger(ConfigService.class);

    // We are using the singleton pattern to have a single instance of the
    // configuration that can be accessed from each class easily
    private static ConfigService instance;
    private static final Object syncRoot = new Object();
    public static ConfigService getInstance()
    {
        if (instance == null)
        {
            synchronized (syncRoot)
            {
                instance = new ConfigService();
            }
        }

        return instance;
    }

    /**
     * Loaded at construction from the default file; the object is shared and mutable, so changes
     * made through getConfig are seen by every caller.
     */
    private final Config config = loadConfig(null);

    // ----------------------------------------------------
    public Path getOutputPath() {
        return Path.of(config.getOutputPath());
    }

    // ----------------------------------------------------
    public static Config loadConfig(String fileName) {
        // Null, empty or whitespace-only names fall back to config.json in the working directory.
        if(fileName == null || fileName.isEmpty() || fileName.isBlank()) {
            fileName = "config.json";
        }

        try {
            // Read config from config-json file
            return JSONHelper.readFile(fileName, Config.class);
        } catch (IOException ex) {
            log.error(ex.getMessage());

            // return a default config
            return new Config();
        }
    }

    // ----------------------------------------------------
    public Config getConfig() {
        return config;
    }

}
