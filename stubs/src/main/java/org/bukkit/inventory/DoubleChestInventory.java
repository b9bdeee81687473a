// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

/** Both halves' own inventories, the left one first. */
public class DoubleChestInventory extends Inventory {
    private final Inventory left, right;

    public DoubleChestInventory(DoubleChest holder, Inventory left, Inventory right) {
        super(holder, left.getSize() + right.getSize(), "Large chest");
        this.left = left;
        this.right = right;
    }

    @Override
    public DoubleChest getHolder() { return (DoubleChest) super.getHolder(); }

    @Override
    public ItemStack getItem(int slot) { return slot < left.getSize() ? left.getItem(slot) : right.getItem(slot - left.getSize()); }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot < left.getSize()) {
            left.setItem(slot, item);
        } else {
            right.setItem(slot - left.getSize(), item);
        }
    }
}
