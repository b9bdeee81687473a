// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.inventory;

import java.util.stream.IntStream;

/**
 * Here this is a class over a plain array of slots, while in Bukkit Inventory is an interface that
 * the server implements.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; items = new ItemStack[size]; this.title = title; }
    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public int firstEmpty() { return firstSlot(true); }
    public int firstNonEmpty() { return firstSlot(false); }
    private int firstSlot(boolean empty) { return IntStream.range(0, getSize()).filter(slot -> (getItem(slot) == null) == empty).findFirst().orElse(-1); }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getSize() + " slots");
        ItemStack[] contents = getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                text.append(", ").append(i).append(": ").append(contents[i]);
            }
        }
        return text.toString();
    }
}
