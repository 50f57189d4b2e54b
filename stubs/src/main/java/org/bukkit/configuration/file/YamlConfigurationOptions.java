// Stand-in for the Bukkit API (see README).
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    boolean copyDefaults;
    String header;

    /** When true, saving writes the defaults too. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    /** Written as comment lines at the top of the file. */
    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
