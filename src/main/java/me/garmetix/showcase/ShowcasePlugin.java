/*
 * Starts the showcase feature. On enable it merges the bundled config defaults into the user's
 * config, starts bStats metrics, builds the showcase data manager, message manager and command
 * handler, registers the event listener and binds the showcase command. Other classes reach these
 * through the static instance and getters, and read settings through helpers that supply fallback
 * values when a key is absent. Showcase data is saved on disable, and reloadPluginConfig rereads
 * both the config and showcases.yml.
 */
package me.garmetix.showcase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bstats.bukkit.Metrics;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ShowcasePlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable; null before the plugin is enabled.
     */
    private static ShowcasePlugin instance;
    private ShowcaseManager showcaseManager;
    private MessageManager messageManager;
    private ShowcaseCommand showcaseCommand;

    @Override
    public void onEnable() {

        instance = this;

        // Config setup must come before the managers are built, because the ShowcaseManager
        // constructor already runs a cleanup that calls isAllowedContainer.
        saveDefaultConfig();
        updateConfigDefaults();

        int pluginId = 32478;
        new Metrics(this, pluginId);

        showcaseManager = new ShowcaseManager(this);
        messageManager = new MessageManager(this);
        showcaseCommand = new ShowcaseCommand(this);

        getServer().getPluginManager().registerEvents(new ShowcaseListener(this), this);

        // If the command is not declared, the plugin disables itself and returns before the status
        // banner; the managers and the listener already exist at that point.
        PluginCommand showcaseCmd = getCommand("showcase");
        if (showcaseCmd != null) {
            showcaseCmd.setExecutor(showcaseCommand);
        } else {
            getLogger().severe("Der Befehl 'showcase' fehlt in der plugin.yml!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getLogger().info("========================================");
        getLogger().info("          Showcase Plugin v" + getDescription().getVersion());
        getLogger().info("========================================");
        getLogger().info(" Status:            Erfolgreich aktiviert");
        getLogger().info(" Showcases geladen: " + showcaseManager.getShowcaseCount());
        getLogger().info(" PlotSquared:       " + (isPlotSquaredAvailable() ? "Verbunden" : "Nicht gefunden"));
        getLogger().info(" Plot-Pruefung:      " + (isPlotSquaredCheckEnabled() ? "Aktiviert" : "Deaktiviert"));
        getLogger().info(" Admin-Break:        " + (isAdminBreakEnabled() ? "Aktiviert" : "Deaktiviert"));
        getLogger().info(" Trusted Standard:   " + (getConfig().getBoolean("Settings.Default-Trusted-Access", false) ? "Aktiviert" : "Deaktiviert"));
        getLogger().info("========================================");
        getLogger().info("        Showcase ist einsatzbereit!");
        getLogger().info("========================================");
    }

    @Override
    public void onDisable() {
        // Guards against an enable that stopped before the manager was created.
        if (showcaseManager != null) {
            showcaseManager.save();
        }
        getLogger().info("Showcase wurde deaktiviert.");
    }

    public static ShowcasePlugin getInstance() {
        return instance;
    }

    public ShowcaseManager getShowcaseManager() {
        return showcaseManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public ShowcaseCommand getShowcaseCommand() {
        return showcaseCommand;
    }

    /**
     * A material counts only when Allowed-Containers.<enum name> is true, e.g.
     * Allowed-Containers.CHEST; absent keys and a null material give false.
     */
    public boolean isAllowedContainer(Material material) {
        if (material == null) {
            return false;
        }

        return getConfig().getBoolean("Allowed-Containers." + material.name(), false);
    }

    public boolean isAdminBreakEnabled() {
        return getConfig().getBoolean("Settings.Admin-Break-Showcases", true);
    }

    public boolean isPlotSquaredCheckEnabled() {
        return getConfig().getBoolean("Settings.Check-PlotSquared", true);
    }

    public boolean isPlotSquaredAvailable() {
        return getServer().getPluginManager().isPluginEnabled("PlotSquared");
    }

    /**
     * Reloading showcase data replaces the in-memory tree with the file's contents.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        updateConfigDefaults();

        if (showcaseManager != null) {
            showcaseManager.load();
        }
    }

    /**
     * Playback needs the global Sounds.Enabled and the per-path Enabled flag, both defaulting to
     * true, plus a non-empty Sound name; volume and pitch default to 1.0. The name is upper-cased
     * before lookup, so a lowercase entry matches the constant name, and unknown names only log a
     * warning.
     */
    public void playConfigSound(Player player, String path) {
        if (player == null) {
            return;
        }

        if (!getConfig().getBoolean("Sounds.Enabled", true)) {
            return;
        }

        if (!getConfig().getBoolean("Sounds." + path + ".Enabled", true)) {
            return;
        }

        String soundName = getConfig().getString("Sounds." + path + ".Sound", "");
        float volume = (float) getConfig().getDouble("Sounds." + path + ".Volume", 1.0);
        float pitch = (float) getConfig().getDouble("Sounds." + path + ".Pitch", 1.0);

        if (soundName == null || soundName.isEmpty()) {
            return;
        }

        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ex) {
            getLogger().warning("Ungueltiger Sound in config.yml: " + soundName);
        }
    }

    /**
     * Sets the bundled config.yml as defaults and copies any keys missing from the user's file
     * into it, keeping values already set there. It then saves and rereads the file so getConfig
     * reflects the merged result.
     */
    private void updateConfigDefaults() {
        InputStream defaultConfigStream = getResource("config.yml");

        if (defaultConfigStream == null) {
            getLogger().warning("Die Standard-config.yml konnte nicht aus der JAR geladen werden.");
            return;
        }

        FileConfiguration currentConfig = getConfig();
        FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(
                new InputStreamReader(defaultConfigStream, StandardCharsets.UTF_8)
        );

        currentConfig.setDefaults(defaultConfig);
        currentConfig.options().copyDefaults(true);
        saveConfig();
        reloadConfig();
    }
}
