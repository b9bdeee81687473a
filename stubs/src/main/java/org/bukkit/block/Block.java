// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

/** A container block keeps one inventory of its own until its material changes. */
public class Block {
    final World world;
    final int x, y, z;
    private Material type = Material.AIR;
    Inventory inventory;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public Material getType() { return type; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public void setType(Material type) {
        this.type = type;
        inventory = type.slots > 0 ? new Inventory((Container) getState(), type.slots, type.name()) : null;
    }

    public BlockState getState() {
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new Chest(this);
        }
        return type.slots > 0 ? new Container(this) : new BlockState(this);
    }

    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
