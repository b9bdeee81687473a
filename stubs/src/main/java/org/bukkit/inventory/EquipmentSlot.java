// Stand-in for the Bukkit API (no Bukkit can be had here; see README).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
