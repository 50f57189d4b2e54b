/*
 * Shows a player's per-ore break counts from their data file by filling each XRAYINFO.PLAYER_INFO
 * line, with every configured material name replaced by its count. Online targets are loaded
 * directly. Offline ones are found through the NAMES index that AMPAntiXray.onJoin keeps in the
 * shared data config, so only names already recorded there can be looked up.
 */
package me.taltavik.ampantixray.Commands;

import me.taltavik.ampantixray.AMPAntiXray;
import me.taltavik.ampantixray.Configs.DataConfig;
import me.taltavik.ampantixray.Configs.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class XrayInfoCommand implements CommandExecutor {

    FileConfiguration fc;
    FileConfiguration config = AMPAntiXray.plugin.getConfig();
    /**
     * The plugin's own DataConfig, so the name-to-UUID entries that onJoin writes are seen at once.
     */
    DataConfig data = AMPAntiXray.getInstance().data;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("xrayinfo")) {
            // Console senders get no reply at all.
            if (!(sender instanceof Player))
                return true;
            if (!sender.hasPermission("kc.xray")) {
                sender.sendMessage(color(config.getString("XRAYINFO.NO_PERM").replace("%prefix%", config.getString("PREFIX")).replace("%player%", sender.getName())));
                return true;
            }
            if (args.length == 0) {
                sender.sendMessage(color(config.getString("XRAYINFO.USAGE").replace("%prefix%",config.getString("PREFIX")).replace("%player%", sender.getName())));
                return true;
            }
            if (args.length == 1) {
                Player target = Bukkit.getServer().getPlayer(args[0]);
                if (target == null) {
                    // The offline lookup uses the name exactly as typed as the key.
                    if (!data.getConfig().contains("NAMES." + args[0])) {
                        sender.sendMessage(color(config.getString("XRAYINFO.TARGET_NOT_EXIST").replace("%prefix%",config.getString("PREFIX")).replace("%player%", sender.getName())));
                        return true;
                    }
                    PlayerData.load(data.getConfig().getString("NAMES." + args[0]));
                }
                else
                    PlayerData.load(target);
                fc = PlayerData.get();
                for (String str : config.getStringList("XRAYINFO.PLAYER_INFO")) {
                    // Plain substring replacement in list order: a line holding DIAMOND_ORE with a
                    // count of 7 shows 7 there, a missing key gives 0, and a name found inside a
                    // longer listed name is replaced within it too.
                    for (String mat : config.getStringList("XRAY.MATERIALS_LIST")) {
                        str = str.replace(mat, Integer.toString(fc.getInt(mat)));
                    }
                    // %player% is filled with the name looked up, not the sender's.
                    sender.sendMessage(color(str.replace("%prefix%", config.getString("PREFIX")).replace("%player%", args[0])));
                }
                return true;
            }
            // Two or more arguments are ignored without a message.
            return true;
        }
        return false;
    }

    public String color(String str) { return ChatColor.translateAlternateColorCodes('&',str);}
}
