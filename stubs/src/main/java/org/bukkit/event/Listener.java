// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.event;

public interface Listener {
}
