/*
 * Drives the Showcase plug-in end to end through the scripted Server. Each test runs the shared
 * WORLD script plus its own console lines, then checks the printed transcript and the YAML files
 * the plug-in wrote under the temporary plugins/Showcase folder. run starts a fresh server over
 * the same temporary folder, so a second run in one test sees the files the first one left behind,
 * while more continues the current server. Expected owners are compared as strings built by uuid,
 * which reproduces the server's offline id scheme.
 */
package me.garmetix.showcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test runs console lines in the stand-in server, which loads the plug-in from target/classes.
 */
class ShowcaseTest {

    /**
     * Every run begins with this script: world w, two chests side by side at x 0 and 1 that the
     * tests treat as two halves of one showcase, a barrel, a stone, a hopper, three diamonds in
     * slot 0 of the first chest, and three players, of whom only admin carries op.
     */
    private static final String WORLD = """
            world w
            block w 0 64 0 CHEST
            block w 1 64 0 CHEST
            block w 5 64 0 BARREL
            block w 7 64 0 STONE
            block w 8 64 0 HOPPER
            item w 0 64 0 0 DIAMOND 3
            player alice
            player bob
            player admin op
            """;
    /**
     * alice runs create and then right-clicks the chest at 0 64 0; the tests rely on the click
     * after a command being the block that command acts on.
     */
    private static final String CREATE = "alice /showcase create\nalice click w 0 64 0\n";

    /**
     * JUnit gives each test a new empty folder, so config.yml and showcases.yml never carry over
     * between tests, only between runs within one test.
     */
    @TempDir
    File dir;
    /**
     * Replaced by every run; more sends lines to whichever server is current, so more must follow
     * a run.
     */
    private Server server;
    /**
     * Collects everything the current server prints; more returns the whole buffer, so the output
     * of earlier lines in the same run is included.
     */
    private ByteArrayOutputStream bytes;

    private String run(String lines) {
        // The path is relative to the working directory, so the compiled classes must already be
        // there when the tests start.
        return run(new File("target/classes"), lines);
    }

    private String run(File plugin, String lines) {
        bytes = new ByteArrayOutputStream();
        // A new Server clears the plot list and installs itself as Bukkit's server, so each run
        // starts without plots; the stream flushes on every println and is UTF-8, so the § signs
        // in messages read back unchanged.
        server = new Server(dir, plugin, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // WORLD goes first so the test's own lines can refer to w and the three players.
        return more(WORLD + lines);
    }

    /** More lines for the running server; returns all it printed. */
    private String more(String lines) {
        // Each line runs to the end, including the tasks it scheduled, before the next one starts.
        lines.lines().forEach(server::line);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            // The failure message carries the whole transcript; the lambda builds it only when the
            // check fails.
            assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
        }
    }

    private File file(String name) {
        // The plug-in's data folder under the server folder, where tests also place config files
        // before enable.
        return new File(dir, "plugins/Showcase/" + name);
    }

    private void write(String name, String text) throws IOException {
        // mkdirs lets a test write config.yml before the plug-in has ever created its folder.
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    private YamlConfiguration showcases() {
        // Read from disk on every call, so it reflects what the plug-in last saved.
        return YamlConfiguration.loadConfiguration(file("showcases.yml"));
    }

    private static String uuid(String name) {
        // Name-based (version 3) UUID of the name prefixed with OfflinePlayer:, the same scheme
        // the server uses, so uuid("alice") equals the id alice was given.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void startWritesConfigStartsMetricsAndRegistersCommandAndListener() {
        // The loaded count is 0 because showcases.yml does not exist before the first enable.
        String out = run("enable\n" + CREATE);
        has(out, "Showcases geladen: 0", "Showcase ist einsatzbereit!", "Das Showcase wurde erstellt.");
        // The default false makes a missing key fail the check, so CHEST must be written and true.
        assertTrue(YamlConfiguration.loadConfiguration(file("config.yml")).getBoolean("Allowed-Containers.CHEST", false));
        assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
    }

    @Test
    void startAddsMissingConfigKeysAndKeepsSetValues() throws IOException {
        // Only the prefix and CHEST false are set; every other key must come from the defaults.
        write("config.yml", "Messages:\n  Prefix: '[X] '\nAllowed-Containers:\n  CHEST: false\n");
        String out = run("enable\n" + CREATE);
        // The custom prefix is used as written, and the refusal proves CHEST false took effect.
        has(out, "[X] §cDieser Block kann kein Showcase sein.");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        assertEquals("&cDas ist nicht dein Showcase.", config.getString("Messages.Not-Owner"));
        assertFalse(config.getBoolean("Allowed-Containers.CHEST", true));
        // BARREL was not in the written file, so true here shows missing keys were filled in.
        assertTrue(config.getBoolean("Allowed-Containers.BARREL", false));
    }

    @Test
    void startWithoutTheCommandInPluginYmlDisablesThePlugin() throws IOException {
        File plugin = new File(dir, "plugin");
        plugin.mkdirs();
        // The plugin.yml has no commands section, so the plug-in cannot find its command.
        Files.writeString(new File(plugin, "plugin.yml").toPath(), "name: Showcase\nversion: 1\nmain: " + ShowcasePlugin.class.getName());
        String out = run(plugin, "enable\nalice /showcase");
        // After the severe log the plug-in disables itself, so the server no longer routes
        // /showcase to it and prints Unknown command.
        has(out, "SEVERE: Der Befehl 'showcase' fehlt in der plugin.yml!", "Showcase wurde deaktiviert.", "Unknown command /showcase");
        assertFalse(out.contains("einsatzbereit"));
    }

    @Test
    void startPurgesBrokenEntriesButKeepsUnloadedChunksAndWorlds() throws IOException {
        String entry = ":\n        owner: " + uuid("alice") + "\n";
        // Four entries: w 0 64 0 is a chest, w 7 64 0 is stone, w -20 64 -1 is turned to stone but
        // sits in an unloaded chunk, and world gone does not exist.
        write("showcases.yml", "w:\n  0:\n    64:\n      0" + entry + "  7:\n    64:\n      0" + entry
                + "  -20:\n    64:\n      -1" + entry + "gone:\n  1:\n    2:\n      3" + entry);
        // Chunk coordinates are block coordinates divided by 16 and rounded down, so -20 and -1
        // fall in chunk -2, -1, the one unloaded here.
        String out = run("block w -20 64 -1 STONE\nunload w -2 -1\nenable");
        // Only the stone entry at 7 64 0 is purged; the other three are still counted as loaded.
        has(out, "Verwaiste Showcase-Einträge entfernt: 1", "Showcases geladen: 3");
        YamlConfiguration data = showcases();
        assertFalse(data.contains("w.7"));
        assertTrue(data.contains("w.-20.64.-1.owner") && data.contains("gone.1.2.3.owner") && data.contains("w.0.64.0.owner"));
    }

    @Test
    void stopSavesShowcases() {
        run("enable\n" + CREATE);
        // Deleting the file after create shows that disable writes it again.
        assertTrue(file("showcases.yml").delete());
        more("disable");
        assertEquals(uuid("alice"), showcases().getString("w.0.64.0.owner"));
    }

    @Test
    void helpForNoOrUnknownArgumentAndConsoleIsRefused() {
        String out = run("enable\nalice /showcase\nalice /showcase nonsense\nalice /showcase admin\nconsole /showcase create");
        // split gives one more piece than there are matches; the three help texts come from the
        // bare command, the unknown argument and admin with nothing after it.
        assertEquals(3, out.split("/showcase trusted").length - 1);
        has(out, "console <- §8[§6Showcase§8] §cDieser Befehl ist nur für Spieler.");
    }

    @Test
    void createRegistersBothHalvesWithOwnerAndDefaultTrustedAccess() {
        String out = run("enable\n" + CREATE);
        // The click is cancelled, so the chest does not open and no sees line appears.
        has(out, "alice hears ENTITY_PLAYER_LEVELUP", "PlayerInteractEvent cancelled");
        assertFalse(out.contains("alice sees"));
        YamlConfiguration data = showcases();
        // Clicking one chest also registers the chest beside it, with the same owner.
        for (String half : new String[] {"w.0.64.0", "w.1.64.0"}) {
            assertEquals(uuid("alice"), data.getString(half + ".owner"));
            // The default true makes a missing key fail, so trusted-access must be stored as
            // false.
            assertFalse(data.getBoolean(half + ".trusted-access", true));
        }
    }

    @Test
    void createRefusals() {
        // carol loses showcase.use through the minus prefix; the second CREATE hits an existing
        // showcase, and the hopper is not allowed by default.
        String out = run("player carol -showcase.use\nenable\n" + CREATE + CREATE
                + "alice /showcase create\nalice click w 8 64 0\nalice click w 5 64 0\ncarol /showcase create");
        // A refused click is not cancelled, so the hopper still opens; the pending command is used
        // up, so the next click just opens the barrel.
        has(out, "Das ist schon ein Showcase.", "Dieser Block kann kein Showcase sein.\nPlayerInteractEvent not cancelled",
                "alice sees \"HOPPER\"", "alice sees \"BARREL\"", "carol <- §8[§6Showcase§8] §cDazu hast du keine Berechtigung.");
        assertFalse(showcases().contains("w.8") || showcases().contains("w.5"));
    }

    @Test
    void plotCheckRefusesWherePlayerMayNotBuild() throws IOException {
        // The plot spans columns 0 to 3 with owner alice and trusted carol; world v has no plot at
        // all.
        String lines = "player carol\nworld v\nblock v 0 64 0 BARREL\nplot w 0 0 3 3 alice carol\nenable\nbob /showcase create\n"
                + "bob click w 0 64 0\nbob /showcase create\nbob click w 5 64 0\ncarol /showcase create\ncarol click w 0 64 0\n"
                + "bob /showcase create\nbob click v 0 64 0\n";
        String out = run(lines);
        // Two refusals: bob on alice's plot at x 0 and bob on the road at x 5; carol is trusted
        // and v is no plot area, so both of those succeed.
        assertEquals(2, out.split("Du darfst hier nicht bauen.").length - 1);
        assertEquals(uuid("carol"), showcases().getString("w.0.64.0.owner"));
        assertEquals(uuid("bob"), showcases().getString("v.0.64.0.owner"));
        assertFalse(showcases().contains("w.5"));
        write("config.yml", "Settings:\n  Check-PlotSquared: false\n");
        // The second run keeps the files from the first, and with the check off bob may create on
        // the road.
        run(lines);
        assertEquals(uuid("bob"), showcases().getString("w.5.64.0.owner"));
    }

    @Test
    void removeByOwnerOnly() {
        // bob is not the owner, and alice's click on stone finds no showcase.
        String out = run("enable\n" + CREATE + "bob /showcase remove\nbob click w 0 64 0\nalice /showcase remove\nalice click w 7 64 0");
        has(out, "Das ist nicht dein Showcase.", "Das ist kein Showcase.");
        assertTrue(showcases().contains("w.1.64.0.owner"));
        // A new run reads the saved file, so alice's showcase is still there to remove.
        has(run("enable\nalice /showcase remove\nalice click w 0 64 0"), "Das Showcase wurde entfernt.", "alice hears ENTITY_ITEM_BREAK");
        // Removing by one half also drops the other, leaving no entry under w.
        assertFalse(showcases().contains("w"));
    }

    @Test
    void adminRemoveNeedsPermission() {
        // alice lacks the admin right; admin removes by clicking the second half, which clears
        // both.
        String out = run("enable\n" + CREATE + "alice /showcase admin remove\nadmin /showcase admin remove\nadmin click w 1 64 0");
        has(out, "alice <- §8[§6Showcase§8] §cDazu hast du keine Berechtigung.", "admin <- §8[§6Showcase§8] §aDas Showcase wurde entfernt.");
        assertFalse(showcases().contains("w"));
    }

    @Test
    void trustedTogglesBothHalvesForTheOwner() {
        // bob is refused; alice toggles from the second half and both halves change.
        String out = run("enable\n" + CREATE + "bob /showcase trusted\nbob click w 0 64 0\nalice /showcase trusted\nalice click w 1 64 0");
        has(out, "Das ist nicht dein Showcase.", "Trusted-Zugriff ist jetzt an.");
        assertTrue(showcases().getBoolean("w.0.64.0.trusted-access", false) && showcases().getBoolean("w.1.64.0.trusted-access", false));
        // Toggled again in a new run, trusted access goes back off.
        has(run("enable\nalice /showcase trusted\nalice click w 0 64 0"), "Trusted-Zugriff ist jetzt aus.");
        assertFalse(showcases().getBoolean("w.1.64.0.trusted-access", true));
    }

    @Test
    void reloadRereadsConfigAndShowcases() throws IOException {
        has(run("enable\n" + CREATE + "alice /showcase reload"), "Dazu hast du keine Berechtigung.");
        // Both files change under the running plug-in; showcases.yml now holds only bob's barrel,
        // with quoted keys.
        write("config.yml", "Messages:\n  Prefix: '[Neu] '\n");
        write("showcases.yml", "w:\n  '5':\n    '64':\n      '0':\n        owner: " + uuid("bob") + "\n");
        // After reload bob's new entry exists and alice's old one, no longer in the file, is gone.
        String out = more("admin /showcase reload\nbob /showcase remove\nbob click w 5 64 0\nalice /showcase remove\nalice click w 0 64 0");
        has(out, "admin <- [Neu] §aDie Konfiguration wurde neu geladen.", "bob <- [Neu] §aDas Showcase wurde entfernt.", "[Neu] §cDas ist kein Showcase.");
    }

    @Test
    void openGivesRightsHoldersTheContainerAndOthersACopy() throws IOException {
        write("config.yml", "Allowed-Containers:\n  HOPPER: true\n");
        // bob is trusted on the plot; admin is not added to it at all.
        String out = run("plot w 0 0 9 9 alice bob\nenable\n" + CREATE + "alice /showcase create\nalice click w 8 64 0\n"
                + "alice click w 0 64 0\nadmin click w 1 64 0\nbob click w 1 64 0\nbob click w 8 64 0\n"
                + "alice /showcase trusted\nalice click w 0 64 0\nbob click w 0 64 0\nadmin /showcase\n");
        // The copy of the five-slot hopper shows nine slots. Each cancelled main-hand click is
        // followed by the off-hand try, which stays uncancelled; bob's click is cancelled too, yet
        // he hears the sound and gets the block's own inventory once trusted access is on.
        has(out, "alice sees \"Showcase\": the block's own inventory, 54 slots, 0: DIAMOND x3",
                "admin sees \"Showcase\": the block's own inventory", "alice hears BLOCK_CHEST_OPEN",
                "bob sees \"Showcase\": another inventory, 54 slots, 0: DIAMOND x3",
                "bob sees \"Showcase\": another inventory, 9 slots",
                "Trusted-Zugriff ist jetzt an.\nPlayerInteractEvent cancelled\nPlayerInteractEvent not cancelled\nPlayerInteractEvent cancelled\nPlayerInteractEvent not cancelled\nbob hears BLOCK_CHEST_OPEN (volume 1.0, pitch 1.0)\nbob sees \"Showcase\": the block's own inventory");
    }

    @Test
    void inventoryGuard() {
        // bob opens the barrel before it is a showcase and keeps it open while it becomes one; the
        // emerald lets alice's later slot click take something.
        String out = run("item w 5 64 0 0 EMERALD 1\nenable\nbob click w 5 64 0\n" + CREATE + "alice /showcase create\nalice click w 5 64 0\n"
                + "bob slot 0\nbob drag 0\nbob click w 0 64 0\nbob slot 0\nbob drag 0\n"
                + "hopper w 5 64 0 w 8 64 0\nhopper w 8 64 0 w 5 64 0\npickup w 1 64 0 DIRT 1\nalice click w 5 64 0\nalice slot 0\n");
        // Four: bob's slot click and drag in the barrel he already had open, and the same two in
        // the copy of the chest.
        assertEquals(4, out.split("InventoryClickEvent cancelled|InventoryDragEvent cancelled").length - 1);
        // Hopper moves out of and into a showcase and an item landing in one are blocked, while
        // the owner can still take the emerald.
        has(out, "InventoryMoveItemEvent cancelled\nInventoryMoveItemEvent cancelled\nInventoryPickupItemEvent cancelled",
                "alice takes EMERALD x1 from slot 0");
        // A move between two blocks that are not showcases goes through, although the showcases
        // from the first run are still in the file.
        has(run("block w 9 64 0 BARREL\nitem w 8 64 0 0 DIRT 1\nenable\nhopper w 8 64 0 w 9 64 0"), "moved DIRT x1");
    }

    @Test
    void breakGuard() throws IOException {
        // bob is refused with a sound, while admin breaking one half removes the whole showcase
        // and the block is destroyed.
        String out = run("enable\n" + CREATE + "bob break w 0 64 0\nadmin break w 1 64 0");
        has(out, "bob <- §8[§6Showcase§8] §cEin Showcase kann nicht abgebaut werden.", "bob hears ENTITY_VILLAGER_NO",
                "BlockBreakEvent cancelled", "admin <- §8[§6Showcase§8] §aDas Showcase wurde entfernt.", "block w 1 64 0 is now AIR");
        assertFalse(showcases().contains("w"));
        write("config.yml", "Settings:\n  Admin-Break-Showcases: false\n");
        // The chest at 4 64 0 is placed beside the showcase at 3 64 0 only after it was created.
        out = run("block w 3 64 0 CHEST\nenable\n" + CREATE + "admin break w 0 64 0\nalice /showcase create\nalice click w 3 64 0\n"
                + "block w 4 64 0 CHEST\nbob break w 4 64 0");
        has(out, "admin <- §8[§6Showcase§8] §cEin Showcase kann nicht abgebaut werden.");
        // Breaking that neighbouring chest is still cancelled, so it is never destroyed.
        assertFalse(out.contains("block w 4 64 0 is now"));
    }

    @Test
    void explosionsSpareShowcases() {
        // At 0 64 1 there is air, so an entity explosion reaching both chest halves and the stone
        // above 0 64 0; at 6 64 0 stands stone, so a block explosion reaching the barrel and the
        // stones at 6 and 7; at 4 64 6 an entity explosion reaching the showcase chest at 3 64 5
        // and the chest placed beside it.
        String out = run("block w 0 65 0 STONE\nblock w 6 64 0 STONE\nblock w 3 64 5 CHEST\nenable\n" + CREATE + "alice /showcase create\n"
                + "alice click w 5 64 0\nalice /showcase create\nalice click w 3 64 5\nblock w 4 64 5 CHEST\n"
                + "explode w 0 64 1\nexplode w 6 64 0\nexplode w 4 64 6");
        has(out, "EntityExplodeEvent not cancelled\nblock w 0 65 0 is now AIR\n", "BlockExplodeEvent not cancelled\nblock w 6 64 0 is now AIR\nblock w 7 64 0 is now AIR\n");
        // The explosions are not cancelled, yet no showcase block and not the chest beside one is
        // destroyed.
        assertFalse(out.contains("block w 0 64 0 is now") || out.contains("block w 1 64 0 is now") || out.contains("block w 5 64 0 is now")
                || out.contains("block w 4 64 5 is now"));
    }

    @Test
    void cleanupOnChunkLoadAndLookup() {
        // -1 64 -1 lies in chunk -1, -1; turned to stone while that chunk is unloaded, its entry
        // is purged when the chunk loads again, and the half at 1 64 0 turned to stone is dropped
        // when bob clicks it.
        String out = run("block w -1 64 -1 BARREL\nenable\n" + CREATE + "alice /showcase create\nalice click w -1 64 -1\n"
                + "unload w -1 -1\nblock w -1 64 -1 STONE\nbob click w -1 64 -1\nload w 0 -1\nload w -1 -1\nblock w 1 64 0 STONE\nbob click w 1 64 0\n");
        has(out, "Verwaiste Showcase-Einträge im geladenen Chunk entfernt: 1");
        YamlConfiguration data = showcases();
        assertTrue(data.contains("w.0.64.0.owner"));
        // The half at 0 64 0 stays although its partner is gone.
        assertFalse(data.contains("w.-1") || data.contains("w.1"));
    }

    @Test
    void settingsForMessagesAndSounds() throws IOException {
        run("enable");
        // A key with no text gives a fallback naming the key, behind the default prefix.
        assertEquals("§8[§6Showcase§8] §cMessage missing: Nope", ShowcasePlugin.getInstance().getMessageManager().get("Nope"));
        // An unknown sound name is warned about and skipped, and Open with Enabled false stays
        // silent while Remove still plays.
        write("config.yml", "Sounds:\n  Create:\n    Sound: NOPE\n  Open:\n    Enabled: false\n");
        String out = run("enable\n" + CREATE + "alice click w 0 64 0\nalice /showcase remove\nalice click w 0 64 0");
        has(out, "WARNING: Ungueltiger Sound in config.yml: NOPE", "alice hears ENTITY_ITEM_BREAK");
        assertFalse(out.contains("alice hears BLOCK_CHEST_OPEN"));
        write("config.yml", "Sounds:\n  Enabled: false\n");
        // The global switch silences every sound.
        assertFalse(run("enable\n" + CREATE).contains("hears"));
    }
}
