// Stand-in for Bukkit (host): the server, with an in-memory Vault economy registered as a service.
package org.bukkit;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.plugin.ServicesManager;

public class Server {
    private final ServicesManager services = new ServicesManager();

    Server() { services.register(Economy.class, MemoryEconomy.INSTANCE); }

    public ServicesManager getServicesManager() { return services; }
}
