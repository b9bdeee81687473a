/*
 * Stores showcase entries in showcases.yml as a nested world, x, y, z tree whose leaf holds an
 * owner UUID string and a trusted-access flag, and keeps that tree matched to the blocks in the
 * world. Public mutators write to the in-memory configuration and then save the whole file at
 * once. Double chests are handled by applying the same change to both halves. Entries are checked
 * against the world by the constructor's sweep of every loaded chunk of every loaded world, by
 * cleanupChunk for one chunk, and by isShowcase when a single entry is read. Removals also delete
 * parent sections left empty.
 */
package me.garmetix.showcase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.DoubleChestInventory;

public class ShowcaseManager {

    private final ShowcasePlugin plugin;
    private final File file;
    /**
     * Replaced as a whole by load(), so a reload rereads the file and drops in-memory state; every
     * public mutator saves right after writing.
     */
    private FileConfiguration data;

    public ShowcaseManager(ShowcasePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "showcases.yml");
        // Load must come before the cleanup, which reads data and, through isAllowedContainer, the
        // plugin's config.
        this.load();

        int removedInvalidShowcases = cleanupInvalidShowcases();
        if (removedInvalidShowcases > 0) {
            plugin.getLogger().info("Verwaiste Showcase-Eintr\u00e4ge entfernt: " + removedInvalidShowcases);
        }
    }

    public void load() {
        // On a first run the folder and an empty file are created; if creation fails the error is
        // only logged and loading still proceeds.
        if (!file.exists()) {
            try {
                plugin.getDataFolder().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("showcases.yml konnte nicht erstellt werden!");
                e.printStackTrace();
            }
        }
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            // Writes the whole in-memory tree; failures are logged and not rethrown, so callers
            // cannot tell whether the file was updated.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("showcases.yml konnte nicht gespeichert werden!");
            e.printStackTrace();
        }
    }

    /**
     * A location is a showcase when its world is known and an owner entry exists at its key. An
     * entry in an unloaded chunk is accepted as is. An entry whose block is no longer an allowed
     * container is removed and saved during this query, so the call can write to disk.
     */
    public boolean isShowcase(Location loc) {
        if (loc == null || loc.getWorld() == null) {
            return false;
        }

        String key = getKey(loc);
        if (!data.contains(key + ".owner")) {
            return false;
        }

        // Shifting by 4 gives the chunk coordinate with floor rounding: block x -5 is chunk -1 and
        // x 37 is chunk 2. The block check below is skipped for unloaded chunks so no block is
        // read there.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
            return true;
        }

        if (!isExistingShowcaseContainer(loc)) {
            removePathAndEmptyParents(key);
            save();
            return false;
        }

        return true;
    }

    /**
     * Sweeps each world section whose world is currently loaded. Sections for unloaded worlds are
     * kept, as are entries in unloaded chunks, because collectInvalidEntries skips them. Returns
     * the number of stale entries removed, not counting empty sections pruned.
     */
    public int cleanupInvalidShowcases() {
        List<String> invalidKeys = new ArrayList<>();

        for (String worldName : data.getKeys(false)) {
            if (!data.isConfigurationSection(worldName)) {
                continue;
            }

            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                continue;
            }

            // Null chunk filters mean every loaded chunk of the world is checked.
            collectInvalidEntries(world, null, null, invalidKeys);
        }

        boolean changed = removeInvalidKeys(invalidKeys);
        // The pruning pass runs whether or not keys were removed, and either step returning true
        // triggers a single save.
        changed |= pruneEmptySections();

        if (changed) {
            save();
        }

        return invalidKeys.size();
    }

    /**
     * Returns 0 without touching data when the chunk is not loaded, since validity is judged from
     * loaded blocks. Unlike the full sweep it skips the global empty-section pruning;
     * removePathAndEmptyParents still clears the parents of each removed entry.
     */
    public int cleanupChunk(World world, int chunkX, int chunkZ) {
        if (world == null || !world.isChunkLoaded(chunkX, chunkZ)) {
            return 0;
        }

        List<String> invalidKeys = new ArrayList<>();
        collectInvalidEntriesForChunk(world, chunkX, chunkZ, invalidKeys);

        if (removeInvalidKeys(invalidKeys)) {
            save();
        }

        return invalidKeys.size();
    }

    private void collectInvalidEntriesForChunk(World world, int chunkX, int chunkZ, List<String> invalidKeys) {
        String worldName = world.getName();
        if (!data.isConfigurationSection(worldName)) {
            return;
        }

        // Block x range of the chunk: chunk -1 gives -16 to -1 and chunk 2 gives 32 to 47. Only
        // these x sections are looked up; y is scanned fully and z is filtered by chunk below.
        int minX = chunkX << 4;
        int maxX = minX + 15;

        for (int x = minX; x <= maxX; x++) {
            String pathX = worldName + "." + x;
            ConfigurationSection xSection = data.getConfigurationSection(pathX);
            if (xSection == null) {
                continue;
            }

            for (String yValue : new ArrayList<>(xSection.getKeys(false))) {
                String pathY = pathX + "." + yValue;
                ConfigurationSection ySection = data.getConfigurationSection(pathY);
                if (ySection == null) {
                    continue;
                }

                for (String zValue : new ArrayList<>(ySection.getKeys(false))) {
                    String pathZ = pathY + "." + zValue;
                    if (!data.contains(pathZ + ".owner")) {
                        continue;
                    }

                    // Non-numeric y or z keys throw NumberFormatException, and that entry is
                    // skipped and left in the file.
                    try {
                        int y = Integer.parseInt(yValue);
                        int z = Integer.parseInt(zValue);
                        // Entries in the same x column but another chunk are skipped: z 20 is
                        // chunk 1, so it is ignored when chunkZ is 0.
                        if ((z >> 4) != chunkZ) {
                            continue;
                        }

                        Location location = new Location(world, x, y, z);
                        if (!isExistingShowcaseContainer(location)) {
                            invalidKeys.add(pathZ);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Walks the world, x, y and z sections and collects the full path of each owned entry whose
     * chunk is loaded and whose block fails isExistingShowcaseContainer. When onlyChunkX is
     * non-null the walk is limited to that chunk, and onlyChunkZ must then be non-null too.
     */
    private void collectInvalidEntries(World world, Integer onlyChunkX, Integer onlyChunkZ, List<String> invalidKeys) {
        String worldName = world.getName();
        if (!data.isConfigurationSection(worldName)) {
            return;
        }

        for (String xValue : data.getConfigurationSection(worldName).getKeys(false)) {
            String pathX = worldName + "." + xValue;
            if (!data.isConfigurationSection(pathX)) {
                continue;
            }

            for (String yValue : data.getConfigurationSection(pathX).getKeys(false)) {
                String pathY = pathX + "." + yValue;
                if (!data.isConfigurationSection(pathY)) {
                    continue;
                }

                for (String zValue : data.getConfigurationSection(pathY).getKeys(false)) {
                    String pathZ = pathY + "." + zValue;
                    if (!data.contains(pathZ + ".owner")) {
                        continue;
                    }

                    try {
                        int x = Integer.parseInt(xValue);
                        int y = Integer.parseInt(yValue);
                        int z = Integer.parseInt(zValue);

                        int chunkX = x >> 4;
                        int chunkZ = z >> 4;
                        if (onlyChunkX != null && (chunkX != onlyChunkX || chunkZ != onlyChunkZ)) {
                            continue;
                        }

                        // Unloaded chunks are skipped so their entries stay until they can be
                        // checked.
                        if (!world.isChunkLoaded(chunkX, chunkZ)) {
                            continue;
                        }

                        Location location = new Location(world, x, y, z);
                        if (!isExistingShowcaseContainer(location)) {
                            invalidKeys.add(pathZ);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Returns whether anything was removed so the caller can decide whether to save.
     */
    private boolean removeInvalidKeys(List<String> invalidKeys) {
        for (String key : invalidKeys) {
            removePathAndEmptyParents(key);
        }
        return !invalidKeys.isEmpty();
    }

    /**
     * Clears the entry, then climbs its dotted path and removes each parent left without keys. For
     * example, removing world.10.64.-3 when it is the only entry drops world.10.64, world.10 and
     * world in turn. The climb stops at the first parent that still has keys or is not a section,
     * and at the top because parentPath returns null for a path without dots.
     */
    private void removePathAndEmptyParents(String showcasePath) {
        data.set(showcasePath, null);

        String currentPath = parentPath(showcasePath);
        while (currentPath != null && !currentPath.isEmpty()) {
            ConfigurationSection section = data.getConfigurationSection(currentPath);
            if (section == null || !section.getKeys(false).isEmpty()) {
                break;
            }
            data.set(currentPath, null);
            currentPath = parentPath(currentPath);
        }
    }

    /**
     * Returns the text before the last dot, or null for a top-level key.
     */
    private String parentPath(String path) {
        int separator = path.lastIndexOf('.');
        return separator < 0 ? null : path.substring(0, separator);
    }

    private boolean pruneEmptySections() {
        return pruneEmptySections(data, "");
    }

    /**
     * Depth-first: children are pruned first, so a section that becomes empty only after its
     * children are removed is removed in the same pass. Iterates a copy of the keys because
     * children are deleted during the loop, and looks the child up again after recursion.
     * Non-section values such as owner strings are never removed here.
     */
    private boolean pruneEmptySections(ConfigurationSection section, String path) {
        boolean changed = false;

        for (String key : new ArrayList<>(section.getKeys(false))) {
            String childPath = path.isEmpty() ? key : path + "." + key;
            ConfigurationSection child = data.getConfigurationSection(childPath);
            if (child == null) {
                continue;
            }

            changed |= pruneEmptySections(child, childPath);

            ConfigurationSection refreshed = data.getConfigurationSection(childPath);
            if (refreshed != null && refreshed.getKeys(false).isEmpty()) {
                data.set(childPath, null);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * An entry is valid only while its block's material is enabled in Allowed-Containers and its
     * state is a Container. Disabling a material in the config therefore makes existing entries on
     * that material removable by the next cleanup.
     */
    private boolean isExistingShowcaseContainer(Location location) {
        return plugin.isAllowedContainer(location.getBlock().getType())
                && location.getBlock().getState() instanceof Container;
    }

    // checks if it is a double chest and adds a showcase to both chest parts
    public void addShowcase(Location loc, UUID owner) {
        // adds a showcase for the first chest
        addSingleShowcase(loc, owner);

        // For a double chest both halves get their own entry with the same owner, so the half at
        // loc is written twice with the same values. Other containers get only the first entry,
        // and one save covers all writes.
        if (loc.getBlock().getState() instanceof Chest chest) {
            if (chest.getInventory() instanceof DoubleChestInventory doubleChestInventory) {
                DoubleChest doubleChest = doubleChestInventory.getHolder();

                if (doubleChest.getLeftSide() instanceof Container container) {
                    addSingleShowcase(container.getBlock().getLocation(), owner);
                }

                if (doubleChest.getRightSide() instanceof Container container) {
                    addSingleShowcase(container.getBlock().getLocation(), owner);
                }
            }
        }
        save();
    }

    public void setTrustedAccess(Location loc, boolean enabled) {
        setSingleTrustedAccess(loc, enabled);

        // Applies the flag to both halves of a double chest so either half reports the same
        // setting, then saves once.
        if (loc.getBlock().getState() instanceof Chest chest) {
            if (chest.getInventory() instanceof DoubleChestInventory doubleChestInventory) {
                DoubleChest doubleChest = doubleChestInventory.getHolder();

                if (doubleChest.getLeftSide() instanceof Container container) {
                    setSingleTrustedAccess(container.getBlock().getLocation(), enabled);
                }

                if (doubleChest.getRightSide() instanceof Container container) {
                    setSingleTrustedAccess(container.getBlock().getLocation(), enabled);
                }
            }
        }
        save();
    }

    public boolean isTrustedAccessEnabled(Location loc) {
        String key = getKey(loc);
        // With no stored flag, the current config default is used. Entries without the flag
        // therefore follow later changes to Settings.Default-Trusted-Access, while entries written
        // by addSingleShowcase keep the value stored when they were created.
        return data.getBoolean(key + ".trusted-access",
                plugin.getConfig().getBoolean("Settings.Default-Trusted-Access", false));
    }

    // checks if it is a double chest and removes a showcase from both chest parts
    public void removeShowcase(Location loc) {
        // removes the showcase for the first chest
        removeSingleShowcase(loc);

        // Both halves of a double chest are cleared; if the block is no longer a chest, only the
        // entry at loc is removed.
        if (loc.getBlock().getState() instanceof Chest chest) {
            if (chest.getInventory() instanceof DoubleChestInventory doubleChestInventory) {
                DoubleChest doubleChest = doubleChestInventory.getHolder();

                if (doubleChest.getLeftSide() instanceof Container container) {
                    removeSingleShowcase(container.getBlock().getLocation());
                }

                if (doubleChest.getRightSide() instanceof Container container) {
                    removeSingleShowcase(container.getBlock().getLocation());
                }
            }
        }
        save();
    }

    /**
     * Returns null both for a missing entry and for a stored value that is not a valid UUID
     * string.
     */
    public UUID getOwner(Location loc) {
        String value = data.getString(getKey(loc) + ".owner");
        if (value == null) {
            return null;
        }

        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Builds the world.x.y.z path from block coordinates, so every location inside one block maps
     * to the same key, and negative coordinates appear as keys like -3. Requires a non-null world.
     */
    private String getKey(Location loc) {
        return loc.getWorld().getName() + "." +
               loc.getBlockX() + "." +
               loc.getBlockY() + "." +
               loc.getBlockZ();
    }

    /**
     * Overwrites any existing owner and resets trusted-access to the config default; it does not
     * save.
     */
    private void addSingleShowcase(Location loc, UUID owner) {
        String key = getKey(loc);
        data.set(key + ".owner", owner.toString());

        boolean defaultTrustedAccess = plugin.getConfig().getBoolean("Settings.Default-Trusted-Access", false);
        data.set(key + ".trusted-access", defaultTrustedAccess);
    }

    private void removeSingleShowcase(Location loc) {
        removePathAndEmptyParents(getKey(loc));
    }

    private void setSingleTrustedAccess(Location loc, boolean enabled) {
        data.set(getKey(loc) + ".trusted-access", enabled);
    }

    /**
     * Counts owned leaf entries across all world sections, including worlds that are not loaded,
     * without checking the blocks.
     */
    public int getShowcaseCount() {
        int count = 0;

        // loops through the worlds section
        for (String world : data.getKeys(false)) {
            if (!data.isConfigurationSection(world)) {
                continue;
            }

            // loops through the x coordinates of the current world
            for (String x : data.getConfigurationSection(world).getKeys(false)) {
                String pathX = world + "." + x;

                if (!data.isConfigurationSection(pathX)) {
                    continue;
                }

                // loops through the y coordinates of the current x coordinate
                for (String y : data.getConfigurationSection(pathX).getKeys(false)) {
                    String pathY = pathX + "." + y;

                    if (!data.isConfigurationSection(pathY)) {
                        continue;
                    }

                    // loops through the z coordinates of the current y coordinate
                    for (String z : data.getConfigurationSection(pathY).getKeys(false)) {
                        String pathZ = pathY + "." + z;

                        // checks if the coordinates have the owner section to make sure they contain a showcase
                        if (data.contains(pathZ + ".owner")) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }
}
