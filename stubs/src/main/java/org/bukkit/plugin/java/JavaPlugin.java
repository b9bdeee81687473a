// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private URLClassLoader loader;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    /** Loads the plug-in from a jar or folder through a class loader of its own, as plugin.yml's main. */
    public static JavaPlugin load(Server server, File file, File pluginsFolder) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        PluginDescriptionFile description;
        // A jar or folder without plugin.yml makes this line throw a NullPointerException, where
        // Bukkit rejects the plug-in with an invalid-description error.
        try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        plugin.server = server;
        plugin.loader = loader;
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, description.getName());
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.out.println("[" + description.getName() + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        return plugin;
    }

    public void onEnable() { }
    public void onDisable() { }

    /** Enabling calls onEnable, disabling onDisable, each only on a change. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean isEnabled() { return enabled; }
    @Override
    public File getDataFolder() { return dataFolder; }
    @Override
    public PluginDescriptionFile getDescription() { return description; }
    @Override
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }

    /** Null when plugin.yml names no such command. */
    public PluginCommand getCommand(String name) {
        return description.getCommands().containsKey(name) ? commands.computeIfAbsent(name, key -> new PluginCommand()) : null;
    }

    /** From the plug-in's own jar only. */
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveDefaultConfig() {
        try (InputStream stream = getResource("config.yml")) {
            // A plug-in jar without config.yml is passed over quietly here, unlike Bukkit, whose
            // saveDefaultConfig throws when that resource is absent.
            if (stream != null && !configFile().exists()) {
                dataFolder.mkdirs();
                Files.copy(stream, configFile().toPath());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * The jar's config.yml is not attached as defaults here, unlike Bukkit's reloadConfig, so a
     * key absent from the data folder's file reads as unset.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile()); }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("config.yml cannot be saved: " + e);
        }
    }

    private File configFile() { return new File(dataFolder, "config.yml"); }
}
