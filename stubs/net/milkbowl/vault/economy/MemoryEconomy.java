// Stand-in for the server's economy plugin (host): balances in memory, and the console command `eco give <name> <amount>`.
package net.milkbowl.vault.economy;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.bukkit.OfflinePlayer;

public final class MemoryEconomy implements Economy {
    public static final MemoryEconomy INSTANCE = new MemoryEconomy();
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private MemoryEconomy() {}

    @Override
    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override
    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0 || balance < amount) return new EconomyResponse(0, balance, false);
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, true);
    }

    /**
     * Vault's Economy interface declares depositPlayer, but this stub's Economy does not, so only
     * code that holds MemoryEconomy itself can deposit.
     */
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, false);
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, true);
    }

    /** `eco give <name> <amount>`, for operators and the console; the name is an online or known player. */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("eco").requires(source -> source.hasPermission(4))
                .then(Commands.literal("give").then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1)).executes(MemoryEconomy::give)))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        long amount = LongArgumentType.getLong(ctx, "amount");
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(name);
        UUID id = online != null ? online.getUUID() : src.getServer().getProfileCache() == null ? null
                : src.getServer().getProfileCache().get(name).map(GameProfile::getId).orElse(null);
        if (id == null) {
            src.sendFailure(Component.literal("Player not found: " + name));
            return 0;
        }
        double balance = INSTANCE.depositPlayer(new OfflinePlayer(id), amount).balance();
        src.sendSuccess(() -> Component.literal("$" + amount + " added to " + name + "'s account. New balance: $" + (long) balance), true);
        return 1;
    }
}
