package me.taltavik.ampantixray.Configs;

import java.io.File;
import java.io.IOException;

import me.taltavik.ampantixray.AMPAntiXray;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plugin's data file, plugins/AMPAntiXray/data.yml, which maps UUID.<uuid> to a name and
 * NAMES.<name> to a UUID. It is read once, when this object is made.
 */
public class DataConfig {

    private final File file;
    private final FileConfiguration config;

    public DataConfig(AMPAntiXray plugin) {
        file = new File(plugin.getDataFolder(), "data.yml");
        // A missing or unreadable data.yml loads as an empty configuration instead of throwing.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() { return config; }

    public void saveConfig() {
        try {
            // An IOException is only logged, so callers cannot tell that the save failed.
            config.save(file);
        } catch (IOException e) {
            AMPAntiXray.getInstance().getLogger().severe("Could not save " + file + ": " + e);
        }
    }
}
