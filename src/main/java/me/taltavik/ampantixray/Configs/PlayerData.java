package me.taltavik.ampantixray.Configs;

import java.io.File;
import java.io.IOException;

import me.taltavik.ampantixray.AMPAntiXray;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Per-player ore counts in plugins/AMPAntiXray/playerdata/<uuid>.yml. Used through static calls:
 * create or load selects a player's file, then get and save work on that selection.
 */
public class PlayerData {

    /**
     * This is one static selection shared by every caller, so loading another player redirects
     * every later get and save.
     */
    private static File file;
    private static FileConfiguration config;

    /** Selects the player's file, writing it first when it is missing; counts already there stay. */
    public static void create(Player p) {
        load(p);
        if (!file.exists())
            save();
    }

    public static void load(Player p) { load(p.getUniqueId().toString()); }

    public static void load(String uuid) {
        file = new File(AMPAntiXray.getInstance().getDataFolder(), "playerdata/" + uuid + ".yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    public static FileConfiguration get() { return config; }

    public static void save() {
        try {
            // FileConfiguration.save creates the playerdata folder when it is missing, and a
            // failure is only logged.
            config.save(file);
        } catch (IOException e) {
            AMPAntiXray.getInstance().getLogger().severe("Could not save " + file + ": " + e);
        }
    }
}
