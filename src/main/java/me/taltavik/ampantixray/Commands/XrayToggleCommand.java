/*
 * Lets a staff player mute or unmute the ore-break notices that AMPAntiXray.onMine sends, by
 * adding or removing themselves in the plugin's shared xraytoggle map. The map is built empty with
 * the plugin, so every holder starts unmuted.
 */
package me.taltavik.ampantixray.Commands;

import java.util.HashMap;

import me.taltavik.ampantixray.AMPAntiXray;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class XrayToggleCommand implements CommandExecutor {

    /**
     * Same map object that AMPAntiXray checks, obtained through getXraytoggle.
     */
    HashMap<Player,Boolean> xraytoggle = AMPAntiXray.getInstance().getXraytoggle();
    FileConfiguration config = AMPAntiXray.plugin.getConfig();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        if (command.getName().equalsIgnoreCase("xraytoggle")){
            if(!(sender instanceof Player)){
                sender.sendMessage("A player only command! to disable/enable console logs check the config.yml");
                return true;
            }
            if(!sender.hasPermission("ampxray.toggle")){
                sender.sendMessage(color(config.getString("XRAYTOGGLE.NO_PERM").replace("%prefix%", config.getString("PREFIX"))));
                return true;
            }
            Player p = (Player) sender;
            // No entry means notices are on. The first use adds the player and reports DISABLED;
            // the next removes them and reports ENABLED.
            if(!xraytoggle.containsKey(p)){
                p.sendMessage(color(config.getString("XRAYTOGGLE.DISABLED").replace("%prefix%", config.getString("PREFIX"))));
                xraytoggle.put(p,true);
                return true;
            }
            else {
                p.sendMessage(color(config.getString("XRAYTOGGLE.ENABLED").replace("%prefix%", config.getString("PREFIX"))));
                xraytoggle.remove(p);
                return true;
            }
        }
        return false;
    }

    public String color(String str) { return ChatColor.translateAlternateColorCodes('&',str);}
}
