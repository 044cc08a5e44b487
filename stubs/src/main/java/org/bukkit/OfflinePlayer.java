/* Stand-in for the Paper server's Bukkit API: a player the server knows, online or not. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    /** Null for a UUID the server has never seen. */
    String getName();

    UUID getUniqueId();
}
