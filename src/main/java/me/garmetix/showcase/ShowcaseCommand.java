/*
 * Handles /showcase: each subcommand checks a permission, then either arms a pending click mode
 * for the player or reloads the config. Modes are stored by player UUID in a map that the listener
 * reads through getActions and clears when it handles the next right-click on a block, so the
 * command has to come before the click. A new subcommand replaces any mode still pending. An
 * unknown or missing subcommand prints the help text.
 */
package me.garmetix.showcase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShowcaseCommand implements CommandExecutor {

    private final ShowcasePlugin plugin;
    /**
     * One pending action per player, and put overwrites it, so only the latest command counts. An
     * entry stays until a block right-click uses it up.
     */
    private final Map<UUID, ShowcaseAction> actions = new HashMap<>();

    public ShowcaseCommand(ShowcasePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the field itself, and the listener removes entries from it directly.
     */
    public Map<UUID, ShowcaseAction> getActions() {
        return actions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders only get a message, since modes are keyed by a player UUID and wait
        // for a later click.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessageManager().get("Only-Players"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            if (!player.hasPermission("showcase.use")) {
                player.sendMessage(plugin.getMessageManager().get("No-Permission"));
                return true;
            }

            actions.put(player.getUniqueId(), ShowcaseAction.CREATE);
            player.sendMessage(plugin.getMessageManager().get("Create-Mode"));
            return true;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            if (!player.hasPermission("showcase.remove")) {
                player.sendMessage(plugin.getMessageManager().get("No-Permission"));
                return true;
            }

            actions.put(player.getUniqueId(), ShowcaseAction.REMOVE);
            player.sendMessage(plugin.getMessageManager().get("Remove-Mode"));
            return true;
        }

        // Both words are needed: 'admin' alone, or 'admin' followed by anything else, falls
        // through to the help text.
        if (args[0].equalsIgnoreCase("admin") && args.length >= 2 && args[1].equalsIgnoreCase("remove")) {
            if (!player.hasPermission("showcase.admin.remove")) {
                player.sendMessage(plugin.getMessageManager().get("No-Permission"));
                return true;
            }

            actions.put(player.getUniqueId(), ShowcaseAction.ADMIN_REMOVE);
            player.sendMessage(plugin.getMessageManager().get("Admin-Remove-Mode"));
            return true;
        }
        if (args[0].equalsIgnoreCase("trusted")) {
            if (!player.hasPermission("showcase.remove")) {
                player.sendMessage(plugin.getMessageManager().get("No-Permission"));
                return true;
            }

            actions.put(player.getUniqueId(), ShowcaseAction.TOGGLE_TRUSTED);
            player.sendMessage(plugin.getMessageManager().get("Trusted-Mode"));
            return true;
        }
        // Reload runs at once instead of arming a mode, so any pending action is left as it is.
        if (args[0].equalsIgnoreCase("reload")) {
            if (!player.hasPermission("showcase.reload")) {
                player.sendMessage(plugin.getMessageManager().get("No-Permission"));
                return true;
            }

            plugin.reloadPluginConfig();
            player.sendMessage(plugin.getMessageManager().get("Reloaded"));
            return true;
        }

        sendHelp(player);
        return true;
    }

    /**
     * Help lines are literal '&' strings colored directly rather than config messages, so the
     * prefix and a reload don't affect them.
     */
    private void sendHelp(Player player) {
        player.sendMessage(plugin.getMessageManager().color("&8&m--------------------------------"));
        player.sendMessage(plugin.getMessageManager().color("&6/showcase create &8- &7Showcase erstellen"));
        player.sendMessage(plugin.getMessageManager().color("&6/showcase remove &8- &7Eigenes Showcase entfernen"));
        player.sendMessage(plugin.getMessageManager().color("&6/showcase admin remove &8- &7Showcase als Admin entfernen"));
        player.sendMessage(plugin.getMessageManager().color("&6/showcase reload &8- &7Config neu laden"));
        player.sendMessage(plugin.getMessageManager().color("&8&m--------------------------------"));
        player.sendMessage(plugin.getMessageManager().color("&6/showcase trusted &8- &7Trusted-Zugriff AN/AUS"));
    }
}
