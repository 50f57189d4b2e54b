/*
 * Tests load the plug-in from target/classes into the Server class, feed it console lines, and
 * check either the captured output or the files under plugins/AMPAntiXray. Every test gets a fresh
 * temp root and server: enable starts it and disable stops it. A local HTTP server, started once
 * for the class, answers each update check with latest. It is reached through the
 * ampxray.update-url property that UpdateChecker reads. run clears the captured output before each
 * batch, so an expected string covers only that batch.
 */
package me.taltavik.ampantixray;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job as a person drives it: the plug-in from target/classes in the stand-in server, fed console lines. */
class AMPAntiXrayTest {

    /**
     * Captures the three coordinates, signs included, from the message xraytest sends after
     * placing bait; the tests then read those blocks back or break them.
     */
    private static final Pattern BAIT = Pattern.compile("placed at (-?\\d+) (-?\\d+) (-?\\d+)");
    private static final String RELOADED = "[CONSOLE] [AMPAntiXray] Configuration reloaded successfully!\n";
    /**
     * The prefixed refusal seen for xraytoggle, xrayinfo and xraytest; the refusal for /ampxray
     * carries no prefix.
     */
    private static final String NO_PERM = "[AMPAntiXray] You do not have permission to use this command.\n";
    private static HttpServer updates;
    /**
     * Static because the HTTP handler reads it on every request; the update test sets it to 1.3
     * and restores 1.2, the value that gives the up-to-date message.
     */
    private static String latest = "1.2";
    /**
     * A new folder per test, so config.yml, data.yml and playerdata start out missing each time.
     */
    @TempDir
    File root;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeAll
    static void startUpdateServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path and query gets the same body, so the resource id the checker appends is
        // ignored.
        updates.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, latest.length());
            exchange.getResponseBody().write(latest.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        updates.start();
        // Must be set before any plug-in enables, since getVersion reads the property each time it
        // runs; the id is appended after "resource=".
        System.setProperty("ampxray.update-url", "http://127.0.0.1:" + updates.getAddress().getPort() + "/?resource=");
    }

    @AfterAll
    static void stopUpdateServer() { updates.stop(0); }

    @BeforeEach
    void enable() throws Exception {
        // Building the Server also installs it as Bukkit's server and routes log records into out.
        server = new Server(root, new PrintStream(out, true, "UTF-8"));
        server.load(new File("target/classes"));
        // Lets the async update check finish, for up to a second, so its log line is already in
        // out when a test starts; out is not cleared here.
        server.handle("wait 1");
    }

    @AfterEach
    void disable() { server.handle("stop"); }

    /**
     * handle prints an exception instead of throwing it, so a bad line shows up in the returned
     * text.
     */
    private String run(String... lines) {
        out.reset();
        for (String line : lines)
            server.handle(line);
        return said();
    }

    private String said() { return new String(out.toByteArray(), StandardCharsets.UTF_8); }

    private Path file(String name) { return new File(root, "plugins/AMPAntiXray/" + name).toPath(); }

    /**
     * The type 3 UUID of "OfflinePlayer:" plus the name; the playerdata file names are expected to
     * follow it.
     */
    private String uuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString(); }

    private YamlConfiguration counts(String name) { return YamlConfiguration.loadConfiguration(file("playerdata/" + uuid(name) + ".yml").toFile()); }

    /**
     * from is a regular expression and only its first match changes; the plug-in sees the edit
     * only after "ampxray reload".
     */
    private void editConfig(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(file("config.yml")), StandardCharsets.UTF_8);
        Files.write(file("config.yml"), text.replaceFirst(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enableWritesConfigAndAnswersTheFourCommands() {
        assertTrue(Files.isRegularFile(file("config.yml")));
        // bStats writes its own config under plugins when the plug-in enables.
        assertTrue(new File(root, "plugins/bStats/config.yml").isFile());
        // startsWith because /ampxray prints further help lines after its header; op grants every
        // command, and the two commands without arguments answer with their usage.
        assertTrue(run("join Steve", "op Steve", "as Steve /xraytoggle", "as Steve /xrayinfo", "as Steve /xraytest", "as Steve /ampxray")
                .startsWith("[Steve] [AMPAntiXray] Ore alerts are now muted.\n"
                        + "[Steve] [AMPAntiXray] Usage: /xrayinfo <player>\n"
                        + "[Steve] [AMPAntiXray] Usage: /xraytest <player> <ore> [seconds]\n"
                        + "[Steve] ----- AMPAntiXray -----\n"));
    }

    @Test
    void joinWritesPlayerFileAndNamesAndRejoinKeepsCounts() {
        // Quitting and joining again must not reset the file, so the single GOLD_ORE break still
        // counts 1 afterwards.
        run("join Steve", "setblock 1 1 1 GOLD_ORE", "break Steve 1 1 1", "quit Steve", "join Steve");
        YamlConfiguration steve = counts("Steve");
        assertEquals("Steve", steve.getString("Name"));
        assertEquals(1, steve.getInt("GOLD_ORE"));
        // The default of -1 shows that the key is written as 0 rather than missing.
        assertEquals(0, steve.getInt("ANCIENT_DEBRIS", -1));
        YamlConfiguration names = YamlConfiguration.loadConfiguration(file("data.yml").toFile());
        assertEquals("Steve", names.getString("UUID." + uuid("Steve")));
        assertEquals(uuid("Steve"), names.getString("NAMES.Steve"));
    }

    @Test
    void minedOreCountsAndAlertsStaffWhoHaveNotMutedIt() {
        // Mod has muted alerts, so only the console log and Steve (op) get the alert; 6 10 6 was
        // never set, reads as STONE, and produces neither an alert nor a count.
        assertEquals("[Mod] [AMPAntiXray] Ore alerts are now muted.\n"
                + "[INFO] [Server] [AMPAntiXray] Alex mined DIAMOND_ORE at 5 10 5 in world\n"
                + "[Steve] [AMPAntiXray] Alex mined DIAMOND_ORE at 5 10 5 in world\n",
                run("join Steve", "op Steve", "join Alex", "join Mod", "perm Mod ampxray.notify", "perm Mod ampxray.toggle",
                        "as Mod /xraytoggle", "setblock 5 10 5 DIAMOND_ORE", "break Alex 5 10 5", "break Alex 6 10 6"));
        assertEquals(1, counts("Alex").getInt("DIAMOND_ORE"));
        assertFalse(counts("Alex").isSet("STONE"));
    }

    @Test
    void xraytoggleMutesThenUnmutesAndRefusesOthers() {
        // The bare xraytoggle runs with the console as sender, which gets the player-only reply.
        assertEquals("[Steve] [AMPAntiXray] Ore alerts are now muted.\n"
                + "[Steve] [AMPAntiXray] Ore alerts are now on.\n"
                + "[CONSOLE] A player only command! to disable/enable console logs check the config.yml\n"
                + "[Alex] " + NO_PERM,
                run("join Steve", "perm Steve ampxray.toggle", "join Alex", "as Steve /xraytoggle", "as Steve /xraytoggle",
                        "xraytoggle", "as Alex /xraytoggle"));
    }

    @Test
    void xrayinfoShowsOnlineAndOfflineCountsUnderTheTargetsName() {
        run("join Steve", "op Steve", "join Alex", "setblock 1 1 1 GOLD_ORE", "break Alex 1 1 1");
        String alex = "[Steve] [AMPAntiXray] Ores mined by Alex:\n"
                + "[Steve] Diamond: 0 Deepslate diamond: 0\n"
                + "[Steve] Emerald: 0 Deepslate emerald: 0\n"
                + "[Steve] Gold: 1 Deepslate gold: 0\n"
                + "[Steve] Ancient debris: 0\n";
        // The same Alex block appears three times: for Steve while Alex is online, for Steve after
        // Alex quits (read from the saved files), and inside Bob's refusal sequence. Bob is then
        // shown offline with every count 0. Nobody has never joined, and no argument gives the
        // usage.
        assertEquals(alex + "[Bob] " + NO_PERM + alex + alex.replace("Alex", "Bob").replace("Gold: 1", "Gold: 0")
                + "[Steve] [AMPAntiXray] That player has never joined.\n"
                + "[Steve] [AMPAntiXray] Usage: /xrayinfo <player>\n",
                run("as Steve /xrayinfo Alex", "quit Alex", "join Bob", "as Bob /xrayinfo Alex", "quit Bob",
                        "as Steve /xrayinfo Alex", "as Steve /xrayinfo Bob", "as Steve /xrayinfo Nobody", "as Steve /xrayinfo"));
    }

    @Test
    void xraytestPlacesBaitWithinRadiusThenRestoresIt() throws IOException {
        run("join Steve", "op Steve", "join Alex");
        // 5 is the number of seconds before the bait is put back.
        Matcher bait = BAIT.matcher(run("as Steve /xraytest Alex EMERALD_ORE 5"));
        assertTrue(bait.find());
        int x = Integer.parseInt(bait.group(1)), y = Integer.parseInt(bait.group(2)), z = Integer.parseInt(bait.group(3));
        String six = "";
        for (int i = 0; i < 6; i++)
            six += "block " + (x + (i % 3 == 0 ? 0 : 1)) + " " + (y + i / 3) + " " + (z + (i % 3 == 2 ? 1 : 0)) + "\n";
        assertEquals(String.join("", Collections.nCopies(6, "EMERALD_ORE\n")), run(six.split("\n")));
        // wait 6 moves the ticks 120 ahead, past the 5 seconds given, after which the six blocks
        // must read STONE again.
        run("tp Alex nether", "wait 6");
        assertEquals(String.join("", Collections.nCopies(6, "STONE\n")), run(six.split("\n")));

        // Thirty commands with no seconds; one matcher then walks all thirty messages in order.
        bait = BAIT.matcher(run(Collections.nCopies(30, "as Steve /xraytest Alex GOLD_ORE").toArray(new String[0])));
        for (int placed = 0; placed < 30; placed++) {
            assertTrue(bait.find());
            x = Math.abs(Integer.parseInt(bait.group(1)));
            y = Math.abs(Integer.parseInt(bait.group(2)) - 64);
            z = Math.abs(Integer.parseInt(bait.group(3)));
            // Alex stands at 0 64 0 after the tp, so each axis offset must be 0, 5 to 10 across or
            // 2 to 5 up or down. For example, -7 61 0 gives 7, 3 and 0 and passes.
            assertTrue((x == 0 || x >= 5 && x <= 10) && (y == 0 || y >= 2 && y <= 5) && (z == 0 || z >= 5 && z <= 10), bait.group());
        }

        String usage = "[Steve] [AMPAntiXray] Usage: /xraytest <player> <ore> [seconds]\n";
        // In order: self-test refused while CAN_SELF is false, missing ore, no permission, offline
        // target, unknown material, DIAMOND (an item, not a block), and a non-numeric time.
        assertEquals("[Steve] [AMPAntiXray] You cannot test yourself.\n" + usage + "[Alex] " + NO_PERM
                + "[Steve] [AMPAntiXray] That player is not online.\n" + usage + usage + usage,
                run("as Steve /xraytest Steve DIAMOND_ORE", "as Steve /xraytest Alex", "as Alex /xraytest Steve DIAMOND_ORE",
                        "as Steve /xraytest Nobody DIAMOND_ORE", "as Steve /xraytest Alex NOPE", "as Steve /xraytest Alex DIAMOND",
                        "as Steve /xraytest Alex DIAMOND_ORE soon"));
        editConfig("CAN_SELF: false", "CAN_SELF: true");
        // After CAN_SELF is turned on and reloaded, the same self-test places bait.
        assertTrue(run("ampxray reload", "as Steve /xraytest Steve DIAMOND_ORE").contains("[Steve] [AMPAntiXray] Bait for Steve placed at"));
    }

    @Test
    void minedBaitIsTurnedToAirAndReportedToTesters() {
        run("join Steve", "op Steve", "join Alex");
        Matcher bait = BAIT.matcher(run("as Steve /xraytest Alex ANCIENT_DEBRIS"));
        assertTrue(bait.find());
        String at = bait.group(1) + " " + bait.group(2) + " " + bait.group(3);
        String said = run("break Alex " + at, "block " + at);
        assertTrue(said.contains("[Steve] [AMPAntiXray] Alex mined bait at " + at + " in world\n"));
        // Alex, the tested player, is told nothing about the bait.
        assertFalse(said.contains("[Alex]"));
        assertTrue(said.endsWith("AIR\n"));
    }

    @Test
    void tabCompletesMaterialsAndTimes() throws IOException {
        run("join Steve", "op Steve", "join Alex");
        // "di" offers only DIAMOND_ORE; an empty time gives 30 60 120 and "1" narrows that to 120.
        // Alex, without permission, gets the server's player-name fallback, which is used when the
        // completer returns null.
        assertEquals("DIAMOND_ORE\n30 60 120\n120\nAlex\n",
                run("tab Steve /xraytest Alex di", "tab Steve /xraytest Alex DIAMOND_ORE ", "tab Steve /xraytest Alex DIAMOND_ORE 1", "tab Alex /xraytest Alex a"));
        editConfig("ONLY_LIST: true", "ONLY_LIST: false");
        // With ONLY_LIST off, every material starting with "deep" is offered, not only the listed
        // ores.
        assertEquals(RELOADED + "DEEPSLATE_DIAMOND_ORE DEEPSLATE_EMERALD_ORE DEEPSLATE_GOLD_ORE\n",
                run("ampxray reload", "tab Steve /xraytest Alex deep"));
    }

    @Test
    void ampxrayShowsHelpReloadsConfigAndRefusesOthers() throws IOException {
        run("join Steve", "op Steve", "join Alex", "setblock 1 1 1 DIAMOND_ORE", "setblock 2 1 1 GOLD_ORE");
        assertEquals(5, run("as Steve /ampxray").split("\n").length);
        // Removing DIAMOND_ORE from the list silences the diamond break, and the changed prefix
        // shows that reload reread the messages.
        editConfig("\n    - DIAMOND_ORE", "");
        editConfig("&f&lAMP&bAntiXray", "Edited");
        assertEquals(RELOADED + "[INFO] [Server] [Edited] Alex mined GOLD_ORE at 2 1 1 in world\n"
                + "[Steve] [Edited] Alex mined GOLD_ORE at 2 1 1 in world\n"
                + "[Alex] You do not have permission to use this command.\n",
                run("ampxray reload", "break Alex 1 1 1", "break Alex 2 1 1", "as Alex /ampxray"));
    }

    @Test
    void updateCheckTellsWhetherANewerVersionIsOut() throws Exception {
        // The check from enable already ran against 1.2 during its wait, so its result is in out
        // without calling run.
        assertTrue(said().contains("[INFO] [AMPAntiXray] ✔ Plugin is updated to the latest.\n"));
        latest = "1.3";
        try {
            server.handle("stop");
            out.reset();
            enable();
        } finally {
            latest = "1.2";
        }
        assertTrue(said().contains("[INFO] [AMPAntiXray] ✗ There is an update available!\n"));
    }
}
