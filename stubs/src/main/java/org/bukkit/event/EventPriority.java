// Stand-in for the Bukkit API (see README).
package org.bukkit.event;

/** Handlers are called from the first of these to the last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
