// Stand-in for the Bukkit API (see README).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** What a plugin.yml says: name, version, main class and the names of its commands. */
public class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) { yaml = new Yaml().load(stream); }

    public String getName() { return yaml.get("name").toString(); }

    public String getVersion() { return yaml.get("version").toString(); }

    public String getMain() { return yaml.get("main").toString(); }

    /**
     * Throws without commands; Bukkit gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getCommands() { return ((Map<String, Object>) yaml.get("commands")).keySet(); }
}
