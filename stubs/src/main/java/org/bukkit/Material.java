// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit;

/** Materials with slots are containers with an inventory of that size. */
public enum Material {
    AIR, STONE, DIRT, DIAMOND, EMERALD, CHEST(27), TRAPPED_CHEST(27), BARREL(27), HOPPER(5);

    public final int slots;

    Material() { this(0); }
    Material(int slots) { this.slots = slots; }
}
