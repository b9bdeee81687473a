// Stand-in for the PlotSquared API (the PlotSquared plug-in cannot run here; see README).
package com.plotsquared.core.location;

import com.plotsquared.core.plot.Plot;

public class Location {
    private final String world;
    private final int x, z;

    public Location(String world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    /** A world with a plot is a plot area. */
    public boolean isPlotArea() { return Plot.ALL.stream().anyMatch(plot -> plot.getWorldName().equals(world)); }

    /** Null on a road. */
    public Plot getPlot() { return Plot.ALL.stream().filter(plot -> plot.getWorldName().equals(world) && plot.covers(x, z)).findFirst().orElse(null); }
}
