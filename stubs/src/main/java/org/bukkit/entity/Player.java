// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A player standing at the spawn, 0 64 0, of its world; an op ("*" among the nodes) holds every permission. */
public class Player implements CommandSender {

    private final String name;
    private World world;
    private final Set<String> permissions;

    public Player(String name, World world, Set<String> permissions) {
        this.name = name;
        this.world = world;
        this.permissions = permissions;
    }

    @Override
    public String getName() { return name; }

    /** The UUID an offline-mode server derives from the name. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override
    public boolean hasPermission(String node) { return permissions.contains("*") || permissions.contains(node); }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    public Location getLocation() { return new Location(world, 0, 64, 0); }

    public World getWorld() { return world; }

    /**
     * Only switches world and never fails; Bukkit moves the player and can refuse.
     */
    public boolean teleport(Location location) {
        world = location.getWorld();
        return true;
    }
}
