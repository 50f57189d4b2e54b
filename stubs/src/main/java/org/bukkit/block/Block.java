// Stand-in for the Bukkit API (see README).
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.World;

/** One position of a world; every Block at the same world and position is equal and shares its type. */
public class Block {

    private static final Map<Block, Material> TYPES = new HashMap<>();
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A block never set reads as STONE. */
    public Material getType() { return TYPES.getOrDefault(this, Material.STONE); }

    public void setType(Material type) {
        if (type == null || !type.isBlock())
            throw new IllegalArgumentException("Material must be a block: " + type);
        TYPES.put(this, type);
    }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block))
            return false;
        Block b = (Block) o;
        return b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }
}
