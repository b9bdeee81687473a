// Stand-in for a Bukkit server (none can be had here; see README): loads one plug-in and takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import com.plotsquared.core.plot.Plot;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Drives one plug-in from text console lines: a line builds worlds, blocks, players or plots, or
 * fires an event through the plug-in manager, prints whether it was cancelled, and acts only when
 * it was not. Unlike Bukkit, where Server is an interface backed by a running game, this is a
 * plain class with no ticks and no game logic, and it writes everything to the given stream.
 */
public class Server {
    private static final String USAGE = "lines: world W | block W X Y Z MATERIAL | item W X Y Z SLOT MATERIAL AMOUNT"
            + " | player NAME [op] [PERMISSION|-PERMISSION...] | enable | disable | NAME|console /COMMAND ARGS"
            + " | NAME click|break W X Y Z | NAME slot|drag N | explode W X Y Z | hopper W X Y Z W X Y Z"
            + " | pickup W X Y Z MATERIAL AMOUNT | unload|load W CX CZ | plot W X1 Z1 X2 Z2 OWNER [TRUSTED...]";

    public final PrintStream out;
    private final File folder, pluginFile;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<Player, InventoryView> shown = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * Unlike Bukkit, where a scheduled task runs on a later server tick and can be cancelled
     * through the returned task, tasks here wait until the current console line is done and the
     * returned task carries nothing.
     */
    private final BukkitScheduler scheduler = (plugin, task) -> {
        tasks.add(task);
        return new BukkitTask() { };
    };
    private final PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;

    /** The folder is the server's: plug-ins keep their data under its plugins/. */
    public Server(File folder, File pluginFile, PrintStream out) {
        this.folder = folder;
        this.pluginFile = pluginFile;
        this.out = out;
        // Each new server replaces the static one, whereas Bukkit's setServer refuses to set a
        // server a second time.
        Bukkit.server = this;
        Plot.ALL.clear();
    }

    /** java -jar STANDIN.jar PLUGIN.jar: console lines from standard input, then the plug-in is disabled. */
    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            server.line(line);
        }
        server.line("disable");
        System.exit(0);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public Object getPermissionDefault(String permission) { return plugin == null ? null : plugin.getDescription().getPermissionDefault(permission); }

    /** Runs one console line, then the tasks it scheduled, then shows the inventories players opened. */
    public void line(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            if (!a[0].isEmpty() && !a[0].startsWith("#")) {
                run(a);
            }
        } catch (Exception e) {
            out.println("Cannot run '" + line + "': " + e + (e.getCause() == null ? "" : " caused by " + e.getCause()));
            out.println(USAGE);
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for (Player player : players.values()) {
            InventoryView view = player.getOpenInventory();
            if (view != null && shown.put(player, view) != view) {
                Inventory top = view.getTopInventory();
                boolean own = top.getHolder() instanceof BlockState || top.getHolder() instanceof DoubleChest;
                out.println(player.getName() + " sees \"" + view.getTitle() + "\": " + (own ? "the block's own inventory, " : "another inventory, ") + top);
            }
        }
    }

    private void run(String[] a) throws IOException, ReflectiveOperationException {
        switch (a[0]) {
            case "world" -> worlds.put(a[1], new World(a[1]));
            case "block" -> block(a, 1).setType(Material.valueOf(a[5]));
            case "item" -> inventory(block(a, 1)).setItem(number(a[5]), new ItemStack(Material.valueOf(a[6]), number(a[7])));
            case "player" -> players.put(a[1], new Player(a[1], uuid(a[1]), new HashSet<>(Arrays.asList(a).subList(2, a.length))));
            case "enable" -> pluginManager.enablePlugin(plugin = JavaPlugin.load(this, pluginFile, new File(folder, "plugins")));
            case "disable" -> pluginManager.disablePlugin(plugin);
            case "console" -> command(message -> out.println("console <- " + message), a);
            case "explode" -> explode(world(a[1]), number(a[2]), number(a[3]), number(a[4]));
            case "hopper" -> {
                Inventory source = inventory(block(a, 1)), destination = inventory(block(a, 5));
                int slot = source.firstNonEmpty();
                if (fire(new InventoryMoveItemEvent(source, destination))) {
                    destination.setItem(destination.firstEmpty(), source.getItem(slot));
                    out.println("moved " + source.getItem(slot));
                    source.setItem(slot, null);
                }
            }
            case "pickup" -> {
                Inventory inventory = inventory(block(a, 1));
                if (fire(new InventoryPickupItemEvent(inventory))) {
                    inventory.setItem(inventory.firstEmpty(), new ItemStack(Material.valueOf(a[5]), number(a[6])));
                }
            }
            case "unload" -> world(a[1]).unloaded.add(number(a[2]) + "," + number(a[3]));
            case "load" -> {
                World world = world(a[1]);
                world.unloaded.remove(number(a[2]) + "," + number(a[3]));
                pluginManager.callEvent(new ChunkLoadEvent(new Chunk(world, number(a[2]), number(a[3]))));
            }
            case "plot" -> Plot.ALL.add(new Plot(a[1], number(a[2]), number(a[3]), number(a[4]), number(a[5]), uuid(a[6]),
                    Arrays.stream(a).skip(7).map(Server::uuid).collect(Collectors.toCollection(HashSet::new))));
            default -> playerLine(Objects.requireNonNull(players.get(a[0]), "no player " + a[0]), a);
        }
    }

    private void playerLine(Player player, String[] a) {
        if (a[1].startsWith("/")) {
            command(player, a);
            return;
        }
        switch (a[1]) {
            case "click" -> {
                Block block = block(a, 2);
                // As in the game, a right-click that goes through opens a container; else the off hand is tried too.
                if (fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND)) && block.getState() instanceof Container container) {
                    player.openInventory(container.getInventory());
                } else {
                    fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.OFF_HAND));
                }
            }
            case "break" -> {
                Block block = block(a, 2);
                if (fire(new BlockBreakEvent(block, player))) {
                    destroy(block);
                }
            }
            case "slot" -> {
                InventoryView view = player.getOpenInventory();
                Inventory top = view.getTopInventory();
                int slot = number(a[2]);
                if (fire(new InventoryClickEvent(view))) {
                    out.println(player.getName() + " takes " + top.getItem(slot) + " from slot " + slot);
                    top.setItem(slot, null);
                }
            }
            case "drag" -> fire(new InventoryDragEvent(player.getOpenInventory()));
            default -> throw new IllegalArgumentException("unknown player line " + a[1]);
        }
    }

    private void command(CommandSender sender, String[] a) {
        String label = a[1].substring(1);
        PluginCommand command = plugin != null && plugin.isEnabled() ? plugin.getCommand(label) : null;
        if (command == null || command.getExecutor() == null) {
            out.println("Unknown command /" + label);
        } else {
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(a, 2, a.length));
        }
    }

    /** The non-air blocks within one block blow up: a block explosion when a block stands at the point. */
    private void explode(World world, int x, int y, int z) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block block = world.getBlockAt(x + dx, y + dy, z + dz);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        boolean atPoint = world.getBlockAt(x, y, z).getType() != Material.AIR;
        if (fire(atPoint ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks))) {
            blocks.forEach(this::destroy);
        }
    }

    private boolean fire(Event event) {
        pluginManager.callEvent(event);
        out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
        return !event.isCancelled();
    }

    private void destroy(Block block) {
        block.setType(Material.AIR);
        out.println("block " + block + " is now AIR");
    }

    private World world(String name) { return Objects.requireNonNull(worlds.get(name), "no world " + name); }
    private Block block(String[] a, int i) { return world(a[i]).getBlockAt(number(a[i + 1]), number(a[i + 2]), number(a[i + 3])); }
    private static Inventory inventory(Block block) { return ((Container) block.getState()).getInventory(); }
    private static int number(String text) { return Integer.parseInt(text); }

    /** Offline ids: the same name gives the same id in every run. */
    private static UUID uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
}
