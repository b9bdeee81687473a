// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;

/** Two chests of one material side by side along x are one double chest, the lower x its left side. */
public class Chest extends Container {
    public Chest(Block block) { super(block); }

    @Override
    public Inventory getInventory() {
        for (int dx = -1; dx <= 1; dx += 2) {
            Block other = block.world.getBlockAt(block.x + dx, block.y, block.z);
            if (other.getType() == block.getType()) {
                Chest left = dx < 0 ? new Chest(other) : this, right = dx < 0 ? this : new Chest(other);
                return new DoubleChestInventory(new DoubleChest(left, right), left.block.inventory, right.block.inventory);
            }
        }
        return block.inventory;
    }
}
