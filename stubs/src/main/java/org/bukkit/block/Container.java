// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {
    public Container(Block block) { super(block); }
    @Override
    public Inventory getInventory() { return block.inventory; }
}
