// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Cancelling here only sets a flag; in Bukkit it denies both the block use and the item use.
 */
public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block block;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, Block block, EquipmentSlot hand) { this.player = player; this.action = action; this.block = block; this.hand = hand; }
    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return block; }
    public EquipmentSlot getHand() { return hand; }
}
