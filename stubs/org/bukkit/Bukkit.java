// Stand-in for Bukkit (host): the server facade PastureEco reaches by reflection.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {
    private static final Server SERVER = new Server();

    public static Server getServer() { return SERVER; }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return new OfflinePlayer(id); }
}
