// Stand-in for Bukkit (host): a player known by id, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID id;

    public OfflinePlayer(UUID id) { this.id = id; }

    public UUID getUniqueId() { return id; }
}
