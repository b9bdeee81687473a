// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;

/** Every chunk is loaded unless the console unloaded it; blocks are AIR until set. */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    final Set<String> unloaded = new HashSet<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(x + "," + z); }
    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z)); }
}
