// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryMoveItemEvent extends Event {
    private final Inventory source, destination;

    public InventoryMoveItemEvent(Inventory source, Inventory destination) { this.source = source; this.destination = destination; }
    public Inventory getSource() { return source; }
    public Inventory getDestination() { return destination; }
}
