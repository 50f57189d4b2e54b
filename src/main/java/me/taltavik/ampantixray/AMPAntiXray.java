/*
 * Counts, per player, every break of a block type named in XRAY.MATERIALS_LIST. Each counted break
 * is logged to the console when enabled and staff are notified. On join, the plugin keeps each
 * player's data file and a two-way name and UUID index up to date. onEnable wires this class and
 * the three command classes as executors and listeners. The mute map and the bait map are created
 * here and handed out live, so the commands and these handlers share one state. The ampxray
 * command prints help or reloads config.yml and the ore list.
 */
package me.taltavik.ampantixray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import me.taltavik.ampantixray.Commands.XrayInfoCommand;
import me.taltavik.ampantixray.Commands.XrayTestCommand;
import me.taltavik.ampantixray.Commands.XrayToggleCommand;
import me.taltavik.ampantixray.Configs.DataConfig;
import me.taltavik.ampantixray.Configs.PlayerData;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class AMPAntiXray extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Read by the command classes while they are being built; null before onEnable and after
     * onDisable.
     */
    public static AMPAntiXray plugin;
    /**
     * Compared with Material.name(), so entries must be exact enum names such as DIAMOND_ORE.
     */
    private List<String> ores = new ArrayList<>();
    /**
     * A key here means that player has muted ore notices; only the presence of the key is checked.
     */
    private HashMap<Player, Boolean> xraytoggle = new HashMap<>();
    private HashMap<Player, List<Block>> breaklist = new HashMap<>();
    public DataConfig data;
    FileConfiguration fc;
    /**
     * Taken once when the plugin object is built; getConfig returns this same object to the
     * command classes, and reload() loads config.yml into it.
     */
    FileConfiguration config = this.getConfig();
    private File confFile = new File(this.getDataFolder(), "config.yml");

    @Override
    public void onEnable() {
        // Must come first: the command objects built below read plugin and data in their field
        // initializers.
        plugin = this;
        data = new DataConfig(this);
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // This listener instance and the executor below are separate objects, but both take the
        // same breaklist map from the plugin, so baits placed by one are caught by the other.
        getServer().getPluginManager().registerEvents(new XrayTestCommand(), this);
        getCommand("xraytest").setExecutor(new XrayTestCommand());
        getCommand("xraytoggle").setExecutor(new XrayToggleCommand());
        getCommand("xrayinfo").setExecutor(new XrayInfoCommand());
        getCommand("ampxray").setExecutor(this);
        getCommand("xraytest").setTabCompleter(new XrayTestCommand());
        // Filled once here; only the reload subcommand rebuilds it.
        ores.addAll(config.getStringList("XRAY.MATERIALS_LIST"));
        this.getLogger().info(color("\n&aPlugin has been enabled \n &7------------------ \n &6Plugin&7:&c AMPAntiXray\n &6Version&7:&c 1.2 \n &6Created by&7:&c ExampleDev \n &7------------------ \n"));

        new Metrics(this, 13043);

        // The callback compares the version string it receives with the plugin's own and logs
        // whether they match.
        new UpdateChecker(this, 96769).getVersion(version -> {
            if (this.getDescription().getVersion().equals(version)) {
                this.getLogger().info(color("&a✔ Plugin is updated to the latest."));
            } else {
                this.getLogger().info(color("&c✗ There is an update available!"));
                this.getLogger().info(color("&7Link&8:&f https://www.spigotmc.org/resources/ampantixray-a-tool-to-catch-xrayers.96769/"));
            }
        });

    }

    @Override
    public void onDisable() {
        plugin = null;
    }

    public static AMPAntiXray getInstance() {
        return plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Prepares this player's file before PlayerData.get and save act on it; onMine keeps the
        // same create, get, save order.
        PlayerData.create(p);
        String name = p.getName();
        String uuid = p.getUniqueId().toString();
        fc = PlayerData.get();
        fc.set("Name", name);
        for (String str : config.getStringList("XRAY.MATERIALS_LIST")) {
            // Existing counts are kept; only ores missing from the file start at 0.
            if (!fc.contains(str))
                fc.set(str, 0);
        }
        PlayerData.save();
        fc = data.getConfig();
        // XrayInfoCommand finds offline players through the NAMES side of this index.
        fc.set("UUID." + uuid, name);
        fc.set("NAMES." + name, uuid);
        data.saveConfig();
    }

    @EventHandler
    public void onMine(BlockBreakEvent e) {
        String mat = e.getBlock().getType().name();
        // Blocks that are not listed leave here, before any file is touched.
        if (!ores.contains(mat)) return;
        Block oreloc = e.getBlock();
        if(config.getBoolean("XRAY.CONSOLE_LOGGING"))
            Bukkit.getLogger().log(Level.INFO, color(config.getString("XRAY.CONSOLE_LOG").replace("%prefix%", config.getString("PREFIX")).replace("<x>", Integer.toString(oreloc.getX())).replace("<y>", Integer.toString(oreloc.getY())).replace("<z>", Integer.toString(oreloc.getZ())).replace("<world>", oreloc.getWorld().getName()).replace("%player%", e.getPlayer().getName()).replace("%ore%", oreloc.getType().name())));
        PlayerData.create(e.getPlayer());
        fc = PlayerData.get();
        // A missing key counts as 0, so the first break writes 1.
        fc.set(mat, fc.getInt(mat, 0) + 1);
        PlayerData.save();
        // This handler runs at normal priority, before XrayTestCommand's HIGHEST one, so broken
        // bait blocks are still counted and reported here when their type is listed.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Goes to every online holder of ampxray.notify who has no entry in xraytoggle.
            if (p.hasPermission("ampxray.notify") && !xraytoggle.containsKey(p))
                p.sendMessage(color(config.getString("XRAY.NOTIFY").replace("%prefix%", config.getString("PREFIX")).replace("<x>", Integer.toString(oreloc.getX())).replace("<y>", Integer.toString(oreloc.getY())).replace("<z>", Integer.toString(oreloc.getZ())).replace("<world>", oreloc.getWorld().getName()).replace("%player%", e.getPlayer().getName()).replace("%ore%", oreloc.getType().name())));
        }

    }

    /**
     * Turns & codes into chat colour codes, so &aDone shows Done in green.
     */
    public String color(String s) { return ChatColor.translateAlternateColorCodes('&', s);}

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Player,Boolean> getXraytoggle() {return xraytoggle;}

    public HashMap<Player,List<Block>> getBreaklist() {return breaklist;}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("ampxray")) {
            // Only players are permission-checked; the console always reaches the subcommands.
            if(sender instanceof Player) {
                if (!sender.hasPermission("ampxray.command")) {
                    sender.sendMessage(color(config.getString("AMPXRAY.NO_PERM")));
                    return true;
                }
            }
            if (args.length == 0) {
                for (String str : config.getStringList("AMPXRAY.COMMAND"))
                    sender.sendMessage(color(str));
                return true;
            }
            // A single argument other than reload does nothing; two or more arguments return
            // false, so Bukkit shows the command's usage.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")){
                    // reload() loads config.yml into config, from which the ore list below is
                    // rebuilt.
                    boolean loaded = reload();
                    // Rebuilt even when loading failed; in that case the sender gets no chat
                    // reply, only the severe log lines.
                    ores.clear();
                    ores.addAll(config.getStringList("XRAY.MATERIALS_LIST"));
                    if (loaded)
                        sender.sendMessage(color("&8[&f&lAMP&bAntiXray&8] &7Configuration reloaded successfully!"));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Parses config.yml into config, the object the plugin and its commands read; each failure is
     * logged as severe and false returned.
     */
    private boolean reload() {
        try {
            config.load(confFile);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            getLogger().severe(color("&8[&f&lAMP&bAntiXray&8] &cConfiguration file not found!"));
        } catch (IOException e) {
            e.printStackTrace();
            getLogger().severe(color("&8[&f&lAMP&bAntiXray&8] &cCould not read configuration file!"));
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            getLogger().severe(color("&8[&f&lAMP&bAntiXray&8] &cConfiguration file is invalid!"));
        }
        return false;
    }
}
