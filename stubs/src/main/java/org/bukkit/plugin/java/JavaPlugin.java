// Stand-in for the Paper API's JavaPlugin: the base of a plug-in's main class, set up by the host.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Keeps what the host passes to init and hands calls on to the server, the class loader and the
 * YAML config; unlike Paper's protected setEnabled, this one is public so the host can drive
 * onEnable and onDisable.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Host only: what the server hands a plug-in before enabling it. */
    public final void init(Server server, String name, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.print("[" + name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Host only: enables or disables the plug-in, calling onEnable or onDisable. */
    public final void setEnabled(boolean enable) {
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        if (enable) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String command) {
        // The server's command of that name comes back with no check that this plug-in owns it,
        // whereas Bukkit gives null for another plug-in's command.
        return server.getPluginCommand(command);
    }

    public InputStream getResource(String path) {
        return classLoader.getResourceAsStream(path);
    }

    /** Copies a resource of the jar into the data folder; throws IllegalArgumentException if absent. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + path);
            }
            // An existing file is kept silently here, whereas Bukkit logs a warning that it
            // already exists.
            if (target.exists() && !replace) {
                return;
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** The data folder's config.yml, with the jar's copy as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            ((YamlConfiguration) getConfig()).save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }
}
