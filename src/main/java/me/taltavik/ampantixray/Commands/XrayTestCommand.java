/*
 * Runs bait tests: /xraytest places a small cluster of a chosen block near a target player and
 * records those blocks in the plugin's shared breaklist. It also schedules a task that puts the
 * original blocks back after a set time. While the test is active, breakSpecial catches that
 * player breaking any bait block, removes it without drops and alerts holders of ampxray.test. Tab
 * completion offers block names and preset times. onEnable builds three instances of this class,
 * and all of them share the one breaklist map from the plugin, which lets the listener see baits
 * placed by the executor.
 */
package me.taltavik.ampantixray.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.taltavik.ampantixray.AMPAntiXray;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class XrayTestCommand implements CommandExecutor, Listener, TabCompleter {

    /**
     * The plugin's live map, read at construction, so every instance of this class edits the same
     * entries; each player holds at most one active bait list.
     */
    HashMap<Player, List<Block>> breaklist = AMPAntiXray.getInstance().getBreaklist();
    FileConfiguration config = AMPAntiXray.plugin.getConfig();


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("xraytest")) {
            Random random = new Random();
            // Unlike XrayInfoCommand, console senders are not turned away here; the permission
            // check applies to whoever sends.
            if (!sender.hasPermission("ampxray.test")) {
                sender.sendMessage(color(config.getString("XRAYTEST.NO_PERM").replace("%prefix%", config.getString("PREFIX"))));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(color(config.getString("XRAYTEST.USAGE").replace("%prefix%", config.getString("PREFIX"))));
                return true;
            }
            if (args.length >= 2) {
                Player pl = Bukkit.getPlayer(args[0]);
                // Only online players can be tested, since the bait is placed around their current
                // location.
                if (pl == null) {
                    sender.sendMessage(color(config.getString("XRAYTEST.TARGET_OFFLINE").replace("%prefix%", config.getString("PREFIX"))));
                    return true;
                }
                // Self-tests are allowed only when XRAYTEST.CAN_SELF is true.
                if (!config.getBoolean("XRAYTEST.CAN_SELF") && pl == sender) {
                    sender.sendMessage(color(config.getString("XRAYTEST.DENY_SELF").replace("%prefix%", config.getString("PREFIX"))));
                    return true;
                } else {
                    Location loc = pl.getLocation();
                    // Chooses which axes move. x goes plus, minus or stays, and the same holds for
                    // y and z. The 24 cases are every mix except those where both x and z stay, so
                    // the bait is never straight above or below the player.
                    int posi = random.nextInt(24);
                    // nextInt needs a positive bound, so max-x must be at least min-x. The offset then
                    // lies between min-x and max-x, both included; for example min 5 and max 10 give
                    // 5..10.
                    int x = random.nextInt(config.getInt("XRAYTEST.RADIUS.max-x") - config.getInt("XRAYTEST.RADIUS.min-x") + 1) + config.getInt("XRAYTEST.RADIUS.min-x");
                    // y and z follow the same rule with their own min and max keys; all three
                    // offsets are drawn even when the chosen case leaves an axis unchanged.
                    int y = random.nextInt(config.getInt("XRAYTEST.RADIUS.max-y") - config.getInt("XRAYTEST.RADIUS.min-y") + 1) + config.getInt("XRAYTEST.RADIUS.min-y");
                    int z = random.nextInt(config.getInt("XRAYTEST.RADIUS.max-z") - config.getInt("XRAYTEST.RADIUS.min-z") + 1) + config.getInt("XRAYTEST.RADIUS.min-z");
                    // Place the bait in one of 24 directions around the target player
                    if (posi == 0) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ();
                    }
                    if (posi == 1) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ();
                    }
                    if (posi == 2) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ();
                    }
                    if (posi == 3) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ();
                    }
                    if (posi == 4) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ();
                    }
                    if (posi == 5) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ();
                    }
                    if (posi == 6) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 7) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ() + z;
                    }
                    // Case 8 with the same numbers gives 106, 61, -13.
                    if (posi == 8) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 9) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 10) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 11) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() + z;
                    }
                    // Cases 12 to 14 and 21 to 23 keep the player's x; z always moves in them.
                    if (posi == 12) {
                        x = loc.getBlockX();
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 13) {
                        x = loc.getBlockX();
                        y = loc.getBlockY();
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 14) {
                        x = loc.getBlockX();
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() + z;
                    }
                    if (posi == 15) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 16) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 17) {
                        x = loc.getBlockX() + x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 18) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 19) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY();
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 20) {
                        x = loc.getBlockX() - x;
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 21) {
                        x = loc.getBlockX();
                        y = loc.getBlockY() + y;
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 22) {
                        x = loc.getBlockX();
                        y = loc.getBlockY();
                        z = loc.getBlockZ() - z;
                    }
                    if (posi == 23) {
                        x = loc.getBlockX();
                        y = loc.getBlockY() - y;
                        z = loc.getBlockZ() - z;
                    }
                    // The time is in seconds; the task delay multiplies it by 20, the server's
                    // nominal ticks per second, so 30 gives 600 ticks.
                    int sec = config.getInt("XRAYTEST.DEFAULT_TIME");
                    // Only a third argument is read as the time; with four or more arguments
                    // DEFAULT_TIME stays in use.
                    if (args.length == 3) {
                        try {
                            sec = Integer.parseInt(args[2]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(color(config.getString("XRAYTEST.USAGE").replace("%prefix%", config.getString("PREFIX"))));
                            return true;
                        }
                    }
                    // matchMaterial accepts names such as diamond_ore regardless of case, and
                    // types that are not blocks are refused. These checks and the time parse come
                    // before any block changes, so bad input leaves the world untouched.
                    Material mat = Material.matchMaterial(args[1]);
                    if (mat == null || !mat.isBlock()) {
                        sender.sendMessage(color(config.getString("XRAYTEST.USAGE").replace("%prefix%", config.getString("PREFIX"))));
                        return true;
                    }
                    // Bait shape from base x, y, z: the base, x+1, and x+1 with z+1, then the same
                    // three one block higher. That makes six blocks in all, with the x, z+1 corner
                    // left out.
                    List<Block> blocks = new ArrayList<>();
                    Location oreloc = new Location(pl.getWorld(), x, y, z);
                    // Reports the base block's coordinates before any block is placed.
                    sender.sendMessage(color(config.getString("XRAYTEST.BAIT_SUCCESSFUL").replace("%prefix%", config.getString("PREFIX")).replace("<x>", Integer.toString(oreloc.getBlockX())).replace("<y>", Integer.toString(oreloc.getBlockY())).replace("<z>", Integer.toString(oreloc.getBlockZ())).replace("<world>", oreloc.getWorld().getName()).replace("%player%", pl.getName())));
                    // Each original type is kept before it is overwritten so the delayed task can
                    // put it back; only the Material is recorded.
                    Material block1 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    // Location.add changes this Location in place, so each step builds on the
                    // last.
                    oreloc.add(1f, 0f, 0f);
                    Material block2 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    oreloc.add(0f, 0f, 1f);
                    Material block3 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    // A fresh Location is needed here because add has already moved oreloc to x+1,
                    // z+1.
                    oreloc = new Location(pl.getWorld(), x, y, z);
                    oreloc.add(0f, 1f, 0f);
                    Material block4 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    oreloc.add(1f, 0f, 0f);
                    Material block5 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    oreloc.add(0f, 0f, 1f);
                    Material block6 = oreloc.getBlock().getType();
                    oreloc.getBlock().setType(mat);
                    blocks.add(oreloc.getBlock());
                    // Replaces any earlier test on this player: its blocks stop being watched,
                    // though its own restore task still runs.
                    breaklist.put(pl, blocks);
                    // Copies for the anonymous task, which can only capture final or effectively
                    // final locals; x, y and z are reassigned above.
                    final int finalX = x;
                    final int finalY = y;
                    final int finalZ = z;
                    // The world is taken now, at placement, so a later move by the player to
                    // another world does not change where blocks are restored.
                    final World world = pl.getWorld();
                    // Restore the original blocks once the bait expires
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(AMPAntiXray.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            // Walks the same six positions in the same order as the placement, so
                            // block1 to block6 land where they were read.
                            Location oreloc = new Location(world,finalX,finalY,finalZ);
                            oreloc.getBlock().setType(block1);
                            oreloc.add(1f, 0f, 0f);
                            oreloc.getBlock().setType(block2);
                            oreloc.add(0f, 0f, 1f);
                            oreloc.getBlock().setType(block3);
                            oreloc = new Location(world, finalX, finalY, finalZ);
                            oreloc.add(0f, 1f, 0f);
                            oreloc.getBlock().setType(block4);
                            oreloc.add(1f, 0f, 0f);
                            oreloc.getBlock().setType(block5);
                            oreloc.add(0f, 0f, 1f);
                            oreloc.getBlock().setType(block6);
                            // Ends this test unless a newer one has replaced it; after this,
                            // breaking those positions no longer triggers a report.
                            breaklist.remove(pl, blocks);
                        }
                    }, sec * 20);
                    return true;
                }
            }
        }
        return false;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void breakSpecial(BlockBreakEvent e) {
        // Returns at once for players without an active test, and for any block not in their list;
        // matching compares Block objects by world and position.
        if(!breaklist.containsKey(e.getPlayer())) return;
        if (!breaklist.get(e.getPlayer()).contains(e.getBlock())) return;
        // Cancelling stops the normal break, so no drops fall, and the block is then set to air by
        // hand so it still vanishes. HIGHEST priority means AMPAntiXray.onMine has already handled
        // this break.
        e.setCancelled(true);
        e.getBlock().setType(Material.AIR);
        Block oreloc = e.getBlock();
        // Only holders of ampxray.test receive the alert; the block stays in the list, so the
        // restore task later puts its original type back.
        Bukkit.broadcast(color(config.getString("XRAYTEST.BAIT_ACTIVATED").replace("%prefix%", config.getString("PREFIX")).replace("<x>", Integer.toString(oreloc.getX())).replace("<y>", Integer.toString(oreloc.getY())).replace("<z>", Integer.toString(oreloc.getZ())).replace("<world>", oreloc.getWorld().getName()).replace("%player%", e.getPlayer().getName())),"ampxray.test");
    }

    public String color(String str) { return ChatColor.translateAlternateColorCodes('&',str);}

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("xraytest")) {
            // Returning null lets Bukkit fall back to its default completion of online player
            // names; the same happens for the first argument.
            if (!sender.hasPermission("kc.xraytest"))
                return null;
            // Second argument: block names, either the configured MATERIAL_LIST or every Material,
            // filtered by case-insensitive prefix. Typing dia offers names starting with DIA,
            // including non-block types that onCommand refuses.
            if (args.length == 2) {
                List<String> arguments = new ArrayList<>();
                if (config.getBoolean("XRAYTEST.ONLY_LIST")) {
                    for (String str : config.getStringList("XRAYTEST.MATERIAL_LIST"))
                        arguments.add(str);
                } else {
                    for (Material mat : Material.values())
                        arguments.add(mat.name());
                }
                List<String> results = new ArrayList<>();
                for (String v : arguments) {
                    if (v.toLowerCase().startsWith(args[1].toLowerCase())) {
                        results.add(v);
                    }
                }
                return results;
            }
            // Third argument: preset second counts from XRAYTEST.TIMES, filtered the same way.
            if (args.length == 3) {
                List<String> arguments = new ArrayList<>();
                for (String str : config.getStringList("XRAYTEST.TIMES")) {
                    arguments.add(str);
                }
                List<String> results = new ArrayList<>();
                for (String v : arguments) {
                    if (v.toLowerCase().startsWith(args[2].toLowerCase())) {
                        results.add(v);
                    }
                }
                return results;
            }
        }
        return null;
    }

}
