// Stand-in for a Minecraft server (see README): it loads one plug-in and carries out console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    private final File root;
    private final PrintStream out;
    private final World world = new World("world");
    /** The worlds that players were moved to with tp, by name. */
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    /** Permission nodes by player name, kept across a quit; "*" stands for op. */
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("[CONSOLE] " + message); }

        @Override
        public boolean hasPermission(String name) { return true; }

        @Override
        public String getName() { return "CONSOLE"; }
    };

    /** A server whose plugins/ folder is under root; it prints what it is told to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        Logger logger = Logger.getLogger("");
        for (Handler handler : logger.getHandlers())
            logger.removeHandler(handler);
        logger.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
                if (record.getThrown() != null)
                    record.getThrown().printStackTrace(out);
            }
        });
    }

    /** Loads the plug-in from a jar or a classes folder holding plugin.yml, creates its main class and enables it. */
    public void load(File path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
        plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        plugin.setEnabled(true);
    }

    /** Prints a line, without its colour codes. */
    public synchronized void print(String line) { out.println(line.replaceAll("\u00A7.", "")); }

    /** Carries out one console line; false after stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "":
                    break;
                case "join":
                    Player player = new Player(words[1], world, permissions.computeIfAbsent(words[1], name -> new HashSet<>()));
                    players.add(player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                    break;
                case "quit":
                    players.remove(player(words[1]));
                    break;
                case "op":
                case "perm":
                    permissions.computeIfAbsent(words[1], name -> new HashSet<>()).add(words[0].equals("op") ? "*" : words[2]);
                    break;
                case "setblock":
                    block(words, 1).setType(Material.matchMaterial(words[4]));
                    break;
                case "block":
                    print(block(words, 1).getType().name());
                    break;
                case "break":
                    Block block = block(words, 2);
                    BlockBreakEvent event = new BlockBreakEvent(block, player(words[1]));
                    pluginManager.callEvent(event);
                    if (!event.isCancelled())
                        block.setType(Material.AIR);
                    break;
                case "as":
                    dispatch(player(words[1]), line.substring(line.indexOf('/') + 1));
                    break;
                case "tab":
                    tab(player(words[1]), line.substring(line.indexOf('/') + 1).split(" ", -1));
                    break;
                case "tp":
                    player(words[1]).teleport(new Location(worlds.computeIfAbsent(words[2], name -> name.equals(world.getName()) ? world : new World(name)), 0, 64, 0));
                    break;
                case "wait":
                    scheduler.pass(Integer.parseInt(words[1]));
                    break;
                case "stop":
                    plugin.setEnabled(false);
                    return false;
                default:
                    dispatch(console, line.trim());
            }
        } catch (Exception e) {
            print("Cannot do '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null)
            throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private Block block(String[] words, int from) {
        return new Block(world, Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The executor's boolean result is ignored and no command permission is checked;
            // Bukkit checks the command's permission first and sends its usage text when the
            // executor returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            e.printStackTrace(out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** Prints the completions; where the completer gives none, the online players' names that fit. */
    private void tab(Player sender, String[] words) {
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> completions = command == null || command.getTabCompleter() == null ? null
                : command.getTabCompleter().onTabComplete(sender, command, words[0], args);
        if (completions == null) {
            completions = new ArrayList<>();
            String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            for (Player player : players) {
                if (player.getName().toLowerCase().startsWith(typed))
                    completions.add(player.getName());
            }
        }
        print(String.join(" ", completions));
    }

    public File getWorldContainer() { return root; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public Collection<? extends Player> getOnlinePlayers() { return players; }

    /**
     * Matches only a whole name, in any case; Bukkit's getPlayer also accepts a name prefix and
     * returns the closest online match.
     */
    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name))
                return player;
        }
        return null;
    }

    public Logger getLogger() { return Logger.getLogger("Server"); }

    /** Sends the message to the console and every player who holds the permission. */
    public int broadcast(String message, String permission) {
        int count = 1;
        console.sendMessage(message);
        for (Player player : players) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
                count++;
            }
        }
        return count;
    }

    public String getName() { return "Stand-in server"; }

    public String getVersion() { return "stand-in (MC: 1.17)"; }

    /**
     * Fixed to offline mode; a real server reports its configured setting.
     */
    public boolean getOnlineMode() { return false; }

    private class Scheduler implements BukkitScheduler {

        private final List<Object[]> tasks = new ArrayList<>();
        private final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        private long tick;
        private int lastId;

        @Override
        public BukkitTask runTask(Plugin owner, Runnable task) {
            scheduleSyncDelayedTask(owner, task, 0);
            return new BukkitTask() { };
        }

        @Override
        public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
            // Each async task gets its own new thread; Bukkit runs them on a shared thread pool.
            Thread thread = new Thread(task);
            threads.add(thread);
            thread.start();
            return new BukkitTask() { };
        }

        @Override
        public synchronized int scheduleSyncDelayedTask(Plugin owner, Runnable task, long delay) {
            // Sync tasks fall due at least one tick ahead and run only when a wait line calls
            // pass, which jumps 20 ticks per second at once; a real server runs them as its ticks
            // go by, twenty a second.
            tasks.add(new Object[] {tick + Math.max(1, delay), task});
            return ++lastId;
        }

        /** Gives async tasks up to that many seconds, then moves the ticks on and runs the sync tasks that fall due. */
        void pass(int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            for (Thread thread : new ArrayList<>(threads))
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            synchronized (this) {
                tick += seconds * 20L;
            }
            for (Runnable task; (task = nextDue()) != null;) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(out);
                }
            }
        }

        private synchronized Runnable nextDue() {
            Object[] next = null;
            for (Object[] task : tasks) {
                if ((long) task[0] <= tick && (next == null || (long) task[0] < (long) next[0]))
                    next = task;
            }
            tasks.remove(next);
            return next == null ? null : (Runnable) next[1];
        }
    }

    /** Loads the plug-in named on the command line, then carries out standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (server.handle(line == null ? "stop" : line));
        System.exit(0);
    }
}
