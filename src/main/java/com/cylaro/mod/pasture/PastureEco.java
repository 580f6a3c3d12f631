package com.cylaro.mod.pasture;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.LoggerFactory;

/**
 * Vault economy bridge, reached by reflection so a server with no economy installed boots instead of
 * crashing on a missing class.
 */
public final class PastureEco {
    /**
     * All handles stay null until init. economy is non-null only when every lookup below
     * succeeded, because any later failure resets it.
     */
    private static Object economy;            // net.milkbowl.vault.economy.Economy
    private static Method mHas;
    private static Method mWithdraw;
    private static Method mBalance;
    private static Method mTransactionOk;
    private static Method mGetOffline;
    /**
     * Set before the attempt, so a failed lookup is never retried. An economy registered after the
     * first call stays unseen.
     */
    private static boolean initTried;

    private PastureEco() {}

    /**
     * {@code Class.forName} first, then — only if that fails — the Vault plugins' own classloaders.
     * Throws {@code ClassNotFoundException} when no loader can see the class.
     */
    private static Class<?> resolvePluginClass(Class<?> bukkit, String name) throws Exception {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException notOnModLoader) {
            // Fall through: the class may live in a Bukkit plugin's jar, invisible to us via forName.
        }
        Object pluginManager = bukkit.getMethod("getPluginManager").invoke(null);
        // The plugin's own name varies by line. Try each of them.
        for (String pluginName : new String[]{"Vault", "VaultUnlocked", "VaultUnlockedAPI"}) {
            Object plugin = pluginManager.getClass().getMethod("getPlugin", String.class)
                    .invoke(pluginManager, pluginName);
            if (plugin == null) continue;
            try {
                return plugin.getClass().getClassLoader().loadClass(name);
            } catch (ClassNotFoundException absent) {
                // This plugin does not ship the class — try the next one.
            }
        }
        throw new ClassNotFoundException(
                name + " (not visible through any Vault plugin loader)");
    }

    /**
     * Synchronized so concurrent first calls run the lookups once.
     */
    private static synchronized void init() {
        if (initTried) return;
        initTried = true;
        try {
            Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
            Object server = bukkit.getMethod("getServer").invoke(null);
            Object services = server.getClass().getMethod("getServicesManager").invoke(server);
            Class<?> econClass = resolvePluginClass(bukkit, "net.milkbowl.vault.economy.Economy");
            Object registration = services.getClass()
                    .getMethod("getRegistration", Class.class).invoke(services, econClass);
            // No economy provider is registered, so economy stays null and nothing is logged.
            if (registration == null) return;
            economy = registration.getClass().getMethod("getProvider").invoke(registration);
            Class<?> offline = Class.forName("org.bukkit.OfflinePlayer");
            mGetOffline = bukkit.getMethod("getOfflinePlayer", UUID.class);
            mHas = econClass.getMethod("has", offline, double.class);
            mWithdraw = econClass.getMethod("withdrawPlayer", offline, double.class);
            mBalance = econClass.getMethod("getBalance", offline);
            // transactionSuccess lives on the EconomyResponse class, so it resolves through the
            // plugin loader too.
            mTransactionOk = resolvePluginClass(bukkit, "net.milkbowl.vault.economy.EconomyResponse")
                    .getMethod("transactionSuccess");
        } catch (Throwable t) {
            // Absent economy: the pasture runs but nothing can be charged.
            economy = null;
            LoggerFactory.getLogger("CylaRo").warn(
                    "[Pasture] Vault economy bridge unavailable: {}", t.toString());
        }
    }

    public static boolean available() {
        init();
        return economy != null;
    }

    public static long balance(ServerPlayer player) {
        init();
        if (economy == null) return 0L;
        try {
            Object offline = mGetOffline.invoke(null, player.getUUID());
            // The balance comes back as a double and is truncated toward zero, so 12.99 becomes
            // 12.
            return (long) (double) mBalance.invoke(economy, offline);
        } catch (Throwable t) {
            LoggerFactory.getLogger("CylaRo").warn(
                    "[Pasture] balance failed for {}: {}", player.getGameProfile().getName(), t.toString());
            return 0L;
        }
    }

    /** @return {@code true} only when the full amount was taken. */
    public static boolean take(ServerPlayer player, long amount) {
        init();
        // A zero or negative amount never reaches the economy and counts as not taken.
        if (economy == null || amount <= 0) return false;
        try {
            Object offline = mGetOffline.invoke(null, player.getUUID());
            // The amount goes through a double, which is exact for whole numbers only up to 2^53.
            // The withdraw response is still checked after has().
            if (!(boolean) mHas.invoke(economy, offline, (double) amount)) return false;
            Object response = mWithdraw.invoke(economy, offline, (double) amount);
            return (boolean) mTransactionOk.invoke(response);
        } catch (Throwable t) {
            LoggerFactory.getLogger("CylaRo").warn(
                    "[Pasture] take failed for {}: {}", player.getGameProfile().getName(), t.toString());
            return false;
        }
    }

    /**
     * Credit a player through the server's {@code eco give} command.
     */
    public static void give(MinecraftServer server, String playerName, long amount) {
        // This credits through the "eco give" command, not through Vault. Nothing reports whether
        // the command succeeded.
        if (amount <= 0 || playerName == null || playerName.isBlank()) return;
        server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(),
                "eco give " + playerName + " " + amount);
    }
}
