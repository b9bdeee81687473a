// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.block;

public class BlockState {
    final Block block;

    public BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
}
