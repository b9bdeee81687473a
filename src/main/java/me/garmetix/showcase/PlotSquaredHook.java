package me.garmetix.showcase;

import com.plotsquared.bukkit.util.BukkitUtil;
import com.plotsquared.core.plot.Plot;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The plot rules. Called only while the PlotSquared plug-in is enabled.
 */
public class PlotSquaredHook {

    /**
     * Outside any plot area there is nothing to check. On a road nobody may create, on a plot only
     * players added to it (owner, trusted or member).
     */
    public static boolean canCreateShowcase(Player player, Location location) {
        com.plotsquared.core.location.Location plotLocation = BukkitUtil.adapt(location);
        if (!plotLocation.isPlotArea()) {
            return true;
        }

        Plot plot = plotLocation.getPlot();
        return plot != null && plot.isAdded(player.getUniqueId());
    }

    /**
     * True when the showcase stands on a plot that the player owns or is trusted on.
     */
    public static boolean canAccessContainer(Player player, Location location) {
        Plot plot = BukkitUtil.adapt(location).getPlot();
        return plot != null
                && (plot.isOwner(player.getUniqueId()) || plot.getTrusted().contains(player.getUniqueId()));
    }
}
