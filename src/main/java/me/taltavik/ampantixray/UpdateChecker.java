package me.taltavik.ampantixray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks Spigot's update API for the latest version of a resource. The address, to which the id is
 * appended, can be set with the system property ampxray.update-url.
 */
public class UpdateChecker {

    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /** Hands the version text to the consumer off the main thread; a failed request is logged and calls nothing. */
    public void getVersion(Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The property is read when the task runs, not at construction, and the id is appended
            // as is, so resource 12345 ends the address in resource=12345.
            String url = System.getProperty("ampxray.update-url", "https://api.spigotmc.org/legacy/update.php?resource=") + resourceId;
            try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in)) {
                // Only the first whitespace-separated token is passed on, and an empty reply calls
                // nothing.
                if (scanner.hasNext())
                    consumer.accept(scanner.next());
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        });
    }
}
