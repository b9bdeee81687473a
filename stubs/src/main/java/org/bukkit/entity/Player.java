// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Prints what the player is sent and hears. Players stand at no place of their own here. */
public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions;
    private InventoryView view;

    /** Permissions holds the granted ones, "-NAME" for one taken away, and "op". */
    public Player(String name, UUID uuid, Set<String> permissions) { this.name = name; this.uuid = uuid; this.permissions = permissions; }
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return new Location(null, 0, 0, 0); }
    public InventoryView getOpenInventory() { return view; }
    public InventoryView openInventory(Inventory inventory) { return view = new InventoryView(this, inventory); }

    /** Granted, else as plugin.yml's default for it says, else when op. */
    public boolean hasPermission(String permission) {
        if (permissions.contains(permission) || permissions.contains("-" + permission)) {
            return !permissions.contains("-" + permission);
        }
        boolean op = permissions.contains("op");
        return switch (String.valueOf(Bukkit.getServer().getPermissionDefault(permission))) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().out.println(name + " <- " + message); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().out.println(name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }
}
