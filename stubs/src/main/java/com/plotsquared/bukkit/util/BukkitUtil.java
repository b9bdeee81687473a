// Stand-in for the PlotSquared API (the PlotSquared plug-in cannot run here; see README).
package com.plotsquared.bukkit.util;

import com.plotsquared.core.location.Location;

public class BukkitUtil {
    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getWorld().getName(), location.getBlockX(), location.getBlockZ());
    }
}
