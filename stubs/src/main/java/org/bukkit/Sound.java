// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, ENTITY_PLAYER_LEVELUP, ENTITY_ITEM_BREAK, ENTITY_VILLAGER_NO
}
