/*
 * Builds chat text from the plugin config: get joins Messages.Prefix with the Messages.<path>
 * entry and translates '&' color codes.
 */
package me.garmetix.showcase;

import org.bukkit.ChatColor;

public class MessageManager {

    private final ShowcasePlugin plugin;

    public MessageManager(ShowcasePlugin plugin) {
        this.plugin = plugin;
    }

    public String get(String path) {
        String prefix = plugin.getConfig().getString("Messages.Prefix", "");
        // A missing key gives a red text naming the path instead of null, so config gaps show up
        // in chat.
        String message = plugin.getConfig().getString("Messages." + path, "&cMessage missing: " + path);
        return color(prefix + message);
    }

    public String color(String text) {
        if (text == null) {
            return "";
        }

        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
