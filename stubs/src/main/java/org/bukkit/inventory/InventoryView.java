// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;
    private String title;

    public InventoryView(Player player, Inventory top) { this.player = player; this.top = top; title = top.getTitle(); }
    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
