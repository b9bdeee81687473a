/*
 * Enforces showcase rules on blocks and inventories. A right-click either runs a mode armed by
 * ShowcaseCommand or opens a registered container, and break, explosion, click, drag, hopper and
 * pickup events are filtered to protect registered containers. Registration, ownership and trusted
 * flags live in the plugin's showcase manager, which every check queries by block location.
 * Holders of showcase.admin, owners and plot-permitted trusted players get the real inventory;
 * everyone else gets a copied preview they cannot change. An inventory is traced back to its
 * location through its holder, so a double chest counts when either half is registered.
 */
package me.garmetix.showcase;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class ShowcaseListener implements Listener {

    private final ShowcasePlugin plugin;

    public ShowcaseListener(ShowcasePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // The manager's cleanup for this world and chunk returns how many entries it removed, and
        // only a positive count is logged.
        int removed = plugin.getShowcaseManager().cleanupChunk(
                event.getWorld(),
                event.getChunk().getX(),
                event.getChunk().getZ()
        );

        if (removed > 0) {
            plugin.getLogger().info("Verwaiste Showcase-Einträge im geladenen Chunk entfernt: " + removed);
        }
    }

    // Nur Rechtsklicks der Haupthand auf Blöcke werden behandelt, Linksklick und Nebenhand bleiben normal.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onClick(PlayerInteractEvent event) {
        // Cancelled events are received too, at the highest priority, so an armed mode or a
        // showcase open is still handled when a lower-priority plugin cancelled the click.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getClickedBlock();

        if (block == null) {
            return;
        }

        Location location = block.getLocation();
        Map<UUID, ShowcaseAction> actions = plugin.getShowcaseCommand().getActions();
        // The pending mode is looked up before the showcase check, so an armed player never opens
        // a showcase with this click.
        ShowcaseAction action = actions.get(player.getUniqueId());

        if (action != null) {
            // A wrong container type drops CREATE here without this handler cancelling the event;
            // the player has to run the command again.
            if (action == ShowcaseAction.CREATE && !plugin.isAllowedContainer(block.getType())) {
                actions.remove(player.getUniqueId());
                player.sendMessage(plugin.getMessageManager().get("Not-Allowed-Container"));
                return;
            }

            // Rechtsklick im Showcase-Modus darf nicht geöffnet werden.
            event.setCancelled(true);
            // The mode is removed before dispatch, so each command arms exactly one click,
            // whatever the handler's outcome.
            actions.remove(player.getUniqueId());

            switch (action) {
                case CREATE -> handleCreate(player, block, location);
                case REMOVE -> handleRemove(player, location);
                case ADMIN_REMOVE -> handleAdminRemove(player, location);
                case TOGGLE_TRUSTED -> handleToggleTrusted(player, location);
            }

            return;
        }

        if (!plugin.getShowcaseManager().isShowcase(location)) {
            return;
        }

        // Showcase nur per Rechtsklick öffnen.
        event.setCancelled(true);

        // Permission is decided at click time, while the real or preview inventory opens in a
        // scheduled task outside the event.
        if (canModifyShowcase(player, location)) {
            Bukkit.getScheduler().runTask(plugin, () -> openRealInventory(player, block));
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> openPreviewInventory(player, block));
    }

    private void openRealInventory(Player player, Block block) {
        // The lookup runs again when the task runs, so a block that is no longer a container by
        // then is skipped silently.
        Inventory inventory = getContainerInventory(block);

        if (inventory == null) {
            return;
        }

        InventoryView view = player.openInventory(inventory);
        view.setTitle("Showcase");
        plugin.playConfigSound(player, "Open");
    }

    private void openPreviewInventory(Player player, Block block) {
        Inventory sourceInventory = getContainerInventory(block);

        if (sourceInventory == null) {
            return;
        }

        int sourceSize = sourceInventory.getSize();
        // Rounds the size up to whole rows of 9, clamped to 9..54: a 5-slot hopper gives (5+8)/9*9
        // = 9, a 27-slot chest 27, a 54-slot double chest 54.
        int previewSize = Math.max(9, Math.min(54, ((sourceSize + 8) / 9) * 9));

        // The holder marks the copy as a preview for the click and drag handlers, and it gets its
        // inventory after createInventory, which needs the holder first.
        ShowcasePreviewHolder holder = new ShowcasePreviewHolder();
        Inventory preview = Bukkit.createInventory(holder, previewSize, "Showcase");
        holder.setInventory(preview);

        // Items are cloned so the preview shares no stack objects with the real container; empty
        // slots stay empty.
        ItemStack[] contents = sourceInventory.getContents();
        int max = Math.min(contents.length, preview.getSize());

        for (int i = 0; i < max; i++) {
            ItemStack item = contents[i];

            if (item != null) {
                preview.setItem(i, item.clone());
            }
        }

        player.openInventory(preview);
        plugin.playConfigSound(player, "Open");
    }

    private Inventory getContainerInventory(Block block) {
        // A Chest yields its full inventory, whose holder is a DoubleChest when it is half of one.
        // Other containers give their own inventory, and non-containers give null.
        if (block.getState() instanceof Chest chest) {
            return chest.getInventory();
        }

        if (block.getState() instanceof Container container) {
            return container.getInventory();
        }

        return null;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onBreak(BlockBreakEvent event) {
        Location location = event.getBlock().getLocation();

        // Also matches an unregistered half of a double chest whose other half is registered.
        if (!isShowcaseBlock(event.getBlock())) {
            return;
        }

        Player player = event.getPlayer();

        // A permitted admin break that no other plugin cancelled removes the registration and lets
        // the break go ahead. All other breaks are cancelled.
        if (!event.isCancelled() && plugin.isAdminBreakEnabled() && player.hasPermission("showcase.admin.break")) {
            plugin.getShowcaseManager().removeShowcase(location);
            player.sendMessage(plugin.getMessageManager().get("Showcase-Removed"));
            plugin.playConfigSound(player, "Remove");
            return;
        }

        // This covers players without the permission, and admins when admin breaking is off or the
        // event was already cancelled.
        event.setCancelled(true);
        player.sendMessage(plugin.getMessageManager().get("Cannot-Break"));
        plugin.playConfigSound(player, "No-Permission");
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Showcase blocks are taken out of the list so they stay standing while the rest of the
        // explosion goes ahead.
        event.blockList().removeIf(this::isShowcaseBlock);
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(this::isShowcaseBlock);
    }

    // Vorschau-Inventare sind immer gesperrt, echte Showcase-Inventare nur für Berechtigte änderbar.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        // Every click in the view is judged by the top inventory, so clicks in the player's own
        // lower inventory are blocked too while an unpermitted showcase is open, which also stops
        // shift-click moves into it.
        Inventory topInventory = event.getView().getTopInventory();

        if (topInventory.getHolder() instanceof ShowcasePreviewHolder) {
            event.setCancelled(true);
            return;
        }

        if (!isShowcaseInventory(topInventory)) {
            return;
        }

        if (event.getWhoClicked() instanceof Player player) {
            Location location = getShowcaseLocation(topInventory);

            // If the second lookup finds no location, the click is cancelled rather than allowed.
            if (location == null) {
                event.setCancelled(true);
                return;
            }

            if (!canModifyShowcase(player, location)) {
                event.setCancelled(true);
            }

            return;
        }

        // Clickers that are not players are always refused.
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags follow the click rules, since a drag places items through its own event rather
        // than a click.
        Inventory topInventory = event.getView().getTopInventory();

        if (topInventory.getHolder() instanceof ShowcasePreviewHolder) {
            event.setCancelled(true);
            return;
        }

        if (!isShowcaseInventory(topInventory)) {
            return;
        }

        if (event.getWhoClicked() instanceof Player player) {
            Location location = getShowcaseLocation(topInventory);

            if (location == null) {
                event.setCancelled(true);
                return;
            }

            if (!canModifyShowcase(player, location)) {
                event.setCancelled(true);
            }

            return;
        }

        event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Stops hoppers and similar blocks from moving items into or out of a registered
        // container.
        if (isShowcaseInventory(event.getSource()) || isShowcaseInventory(event.getDestination())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // Stops a registered hopper from picking up dropped items.
        if (isShowcaseInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    private void handleCreate(Player player, Block block, Location location) {
        if (!plugin.isAllowedContainer(block.getType())) {
            player.sendMessage(plugin.getMessageManager().get("Not-Allowed-Container"));
            return;
        }

        if (plugin.getShowcaseManager().isShowcase(location)) {
            player.sendMessage(plugin.getMessageManager().get("Already-Showcase"));
            return;
        }

        // The plot check runs only when the config enables it and PlotSquared is present;
        // otherwise creation is allowed anywhere.
        if (plugin.isPlotSquaredCheckEnabled()
                && plugin.isPlotSquaredAvailable()
                && !PlotSquaredHook.canCreateShowcase(player, location)) {
            player.sendMessage(plugin.getMessageManager().get("Plot-No-Build"));
            return;
        }

        // The clicking player becomes the owner, which later controls remove and trusted toggling.
        plugin.getShowcaseManager().addShowcase(location, player.getUniqueId());
        player.sendMessage(plugin.getMessageManager().get("Showcase-Created"));
        plugin.playConfigSound(player, "Create");
    }

    private void handleRemove(Player player, Location location) {
        if (!plugin.getShowcaseManager().isShowcase(location)) {
            player.sendMessage(plugin.getMessageManager().get("Not-A-Showcase"));
            return;
        }

        UUID owner = plugin.getShowcaseManager().getOwner(location);

        // A showcase with no stored owner can't be removed this way, only by admin remove or admin
        // breaking.
        if (owner == null || !owner.equals(player.getUniqueId())) {
            player.sendMessage(plugin.getMessageManager().get("Not-Owner"));
            return;
        }

        plugin.getShowcaseManager().removeShowcase(location);
        player.sendMessage(plugin.getMessageManager().get("Showcase-Removed"));
        plugin.playConfigSound(player, "Remove");
    }

    /**
     * Skips the owner check; the admin permission was checked when the mode was armed.
     */
    private void handleAdminRemove(Player player, Location location) {
        if (!plugin.getShowcaseManager().isShowcase(location)) {
            player.sendMessage(plugin.getMessageManager().get("Not-A-Showcase"));
            return;
        }

        plugin.getShowcaseManager().removeShowcase(location);
        player.sendMessage(plugin.getMessageManager().get("Showcase-Removed"));
        plugin.playConfigSound(player, "Remove");
    }

    private void handleToggleTrusted(Player player, Location location) {
        if (!plugin.getShowcaseManager().isShowcase(location)) {
            player.sendMessage(plugin.getMessageManager().get("Not-A-Showcase"));
            return;
        }

        UUID owner = plugin.getShowcaseManager().getOwner(location);

        if (owner == null || !owner.equals(player.getUniqueId())) {
            player.sendMessage(plugin.getMessageManager().get("Not-Owner"));
            return;
        }

        // Flips the stored flag, and the reply key follows the new value.
        boolean next = !plugin.getShowcaseManager().isTrustedAccessEnabled(location);
        plugin.getShowcaseManager().setTrustedAccess(location, next);

        player.sendMessage(plugin.getMessageManager().get(next ? "Trusted-Enabled" : "Trusted-Disabled"));
    }

    /**
     * Checked in order: the showcase.admin permission, then ownership, then trusted access, which
     * needs PlotSquared present, the flag on and the plot hook's approval. A showcase with no
     * owner falls through to the trusted checks.
     */
    private boolean canModifyShowcase(Player player, Location location) {
        if (player.hasPermission("showcase.admin")) {
            return true;
        }

        UUID owner = plugin.getShowcaseManager().getOwner(location);

        if (owner != null && owner.equals(player.getUniqueId())) {
            return true;
        }

        if (!plugin.isPlotSquaredAvailable()) {
            return false;
        }

        if (!plugin.getShowcaseManager().isTrustedAccessEnabled(location)) {
            return false;
        }

        return PlotSquaredHook.canAccessContainer(player, location);
    }

    // A double chest counts if either half is registered, as for its inventory.
    private boolean isShowcaseBlock(Block block) {
        return plugin.getShowcaseManager().isShowcase(block.getLocation())
                || isShowcaseInventory(getContainerInventory(block));
    }

    private boolean isShowcaseInventory(Inventory inventory) {
        return getShowcaseLocation(inventory) != null;
    }

    /**
     * Returns the registered block location behind an inventory, or null. Previews always give
     * null, so copies never count as showcases. For a double chest the left half is tried first,
     * so its location wins when both halves are registered.
     */
    private Location getShowcaseLocation(Inventory inventory) {
        if (inventory == null) {
            return null;
        }

        InventoryHolder holder = inventory.getHolder();

        if (holder instanceof ShowcasePreviewHolder) {
            return null;
        }

        if (holder instanceof DoubleChest doubleChest) {
            InventoryHolder left = doubleChest.getLeftSide();
            InventoryHolder right = doubleChest.getRightSide();

            if (left instanceof Container leftContainer) {
                Location location = leftContainer.getBlock().getLocation();

                if (plugin.getShowcaseManager().isShowcase(location)) {
                    return location;
                }
            }

            if (right instanceof Container rightContainer) {
                Location location = rightContainer.getBlock().getLocation();

                if (plugin.getShowcaseManager().isShowcase(location)) {
                    return location;
                }
            }

            return null;
        }

        // Any other block container is looked up by its own location; holders that are not block
        // containers give null.
        if (holder instanceof Container container) {
            Location location = container.getBlock().getLocation();

            if (plugin.getShowcaseManager().isShowcase(location)) {
                return location;
            }
        }

        return null;
    }
}
