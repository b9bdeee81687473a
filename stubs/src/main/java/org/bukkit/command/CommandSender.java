// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
