// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.Locale;

/** AIR, STONE, the materials that AMPAntiXray's config.yml names, and DIAMOND, an item that is no block. */
public enum Material {
    AIR, STONE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    ANCIENT_DEBRIS, DIAMOND;

    public boolean isBlock() { return this != DIAMOND; }

    /** Any case, with or without the "minecraft:" prefix; null when no material has that name. */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces are not turned into underscores.
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        for (Material material : values()) {
            if (material.name().equals(key))
                return material;
        }
        return null;
    }
}
