// Stand-in for the PlotSquared API (the PlotSquared plug-in cannot run here; see README).
package com.plotsquared.core.plot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** The block columns minX..maxX, minZ..maxZ of one world, made by the stand-in server's "plot" line. */
public class Plot {
    public static final List<Plot> ALL = new ArrayList<>();

    private final String world;
    private final int minX, minZ, maxX, maxZ;
    private final UUID owner;
    private final HashSet<UUID> trusted;

    public Plot(String world, int minX, int minZ, int maxX, int maxZ, UUID owner, HashSet<UUID> trusted) {
        this.world = world;
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
        this.owner = owner;
        this.trusted = trusted;
    }

    public String getWorldName() { return world; }
    public boolean covers(int x, int z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }
    public boolean isOwner(UUID uuid) { return owner.equals(uuid); }
    /** Owner or trusted: the stand-in has no members. */
    public boolean isAdded(UUID uuid) { return isOwner(uuid) || trusted.contains(uuid); }
    public HashSet<UUID> getTrusted() { return trusted; }
}
