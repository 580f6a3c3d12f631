package com.cylaro.mod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.Evolution;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.conditions.EvoCondition;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types.InteractEvolution;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types.TradeEvolution;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /tradesim — runs a trade evolution for a party Pokémon without an actual trade.
 * It checks that the evolution's conditions pass, then performs the evolution.
 *
 * Usage:
 *   /tradesim        → if one party Pokémon evolves by trading, simulate it; if
 *                      several do, list them (slot numbers) and tell you how
 *                      to pick one.
 *   /tradesim <slot> → simulate the trade for the Pokémon in that party slot (1-6).
 */
@EventBusSubscriber(modid = "cylaro")
public final class TradeSimCommand {

    /**
     * Static-only holder for the event handler and its helpers.
     */
    private TradeSimCommand() {}

    /**
     * Registers /tradesim at the lowest priority. Any existing root node named
     * "tradesim" is removed first (reflectively, from the root's child maps) and
     * then the command is registered fresh, replacing any earlier registration.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Handlers at LOWEST priority run last. Stripping first matters because Brigadier merges a
        // second literal with the same name into the existing node rather than replacing it.
        // Without this, an earlier /tradesim's executes and arguments would survive.
        strip(dispatcher, NAME);

        // No requires(), so any player may run it. The bare form passes 0 to mean "no slot
        // chosen". The slot argument is bounded to 1..PARTY_SIZE, so 0 can only come from the bare
        // form.
        dispatcher.register(
                Commands.literal(NAME)
                        .executes(ctx -> run(ctx.getSource(), 0))
                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, PARTY_SIZE))
                                .executes(ctx -> run(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "slot"))))
        );
    }

    /**
     * Removes an existing root-level node called {@code name} by reflectively scanning
     * the root node's internal maps: every Map-typed field of CommandNode has the key
     * removed. Best-effort and safe to call when the node doesn't exist.
     */
    private static void strip(CommandDispatcher<CommandSourceStack> dispatcher, String name) {
        RootCommandNode<CommandSourceStack> root = dispatcher.getRoot();
        // Every Map field declared on CommandNode is cleared so that all of the root's name
        // lookups drop the node together.
        for (Field field : CommandNode.class.getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(field.getType())) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(root);
                // Maps are keyed by node name. Removing an absent key does nothing, which is why
                // stripping a missing node is harmless.
                if (value instanceof Map<?, ?> map) {
                    map.remove(name);
                }
            } catch (Throwable ignored) {
                // not accessible — skip
            }
        }
    }

    /**
     * Used both for registration and in the usage hints shown to players.
     */
    private static final String NAME = "tradesim";

    /** Item id of Pixelmon's Linking Cord. */
    private static final String LINKING_CORD = "pixelmon:linking_cord";

    /** Pixelmon's party holds 6 slots. */
    private static final int PARTY_SIZE = 6;

    /** A party Pokémon (1-based slot) that has a trade evolution available. */
    private record Stuck(int slot, Pokemon pokemon, Evolution evolution) {}

    /**
     * Returns the command result: 0 for nothing done, 1 for an evolution, or the number of
     * candidates listed.
     */
    private static int run(CommandSourceStack source, int slot) {
        // getPlayer is null for non-player sources, e.g. the console.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Only a player can use this."));
            return 0;
        }

        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party == null) {
            source.sendFailure(Component.literal("Your party could not be read — try again in a moment."));
            return 0;
        }

        // 1. Collect every party Pokemon that has a trade evolution.
        List<Stuck> found = new ArrayList<>();
        // Scans all six slots. Empty slots and eggs never become candidates.
        for (int i = 0; i < PARTY_SIZE; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null || pokemon.isEgg()) continue;
            Evolution evo = tradeEvolution(pokemon);
            // The slot is stored 1-based so it compares directly with the command argument.
            if (evo != null) found.add(new Stuck(i + 1, pokemon, evo));
        }

        if (found.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "§6✦ §eNothing in your party evolves by trading."));
            return 0;
        }

        // 2. Decide which one to simulate.
        if (slot == 0) {
            // With exactly one candidate, no slot needs to be chosen.
            if (found.size() == 1) {
                return simulate(player, found.get(0));
            }
            // Several candidates — list them so the player can pick by slot.
            player.sendSystemMessage(Component.literal("§6✦ §eA trade would evolve:"));
            for (Stuck s : found) {
                player.sendSystemMessage(Component.literal(
                        "§7• Slot §e" + s.slot() + "§7 — §f"
                        + s.pokemon().getDisplayName().getString() + " §7→ §f" + s.evolution().to));
            }
            player.sendSystemMessage(Component.literal(
                    "§7Use §e/" + NAME + " <slot>§7 to pick one."));
            return found.size();
        }

        // An explicit slot was given — find that one.
        for (Stuck s : found) {
            if (s.slot() == slot) {
                return simulate(player, s);
            }
        }
        // slot - 1 converts back to the 0-based index. This is reached for an empty slot, an egg,
        // or a Pokémon without a trade evolution. An egg gets the "does not evolve by trading"
        // message.
        Pokemon at = party.get(slot - 1);
        player.sendSystemMessage(Component.literal(
                at == null
                        ? "§6✦ §eSlot §6" + slot + "§e is empty."
                        : "§6✦ §f" + at.getDisplayName().getString()
                        + " §edoes not evolve by trading. §7Run §e/" + NAME
                        + "§7 to see what does."));
        return 0;
    }

    /**
     * The trade evolution to run for {@code pokemon}, or null if it has no trade evolution.
     *
     * If an InteractEvolution using the Linking Cord targets the same species as one of
     * the trade evolutions, that InteractEvolution is returned; otherwise the first
     * trade evolution is used.
     */
    private static Evolution tradeEvolution(Pokemon pokemon) {
        // A Pokémon with only a Linking Cord evolution and no TradeEvolution yields null, so it is
        // never offered.
        List<TradeEvolution> trades = pokemon.getEvolutions(TradeEvolution.class);
        if (trades.isEmpty()) return null;

        List<InteractEvolution> interacts = pokemon.getEvolutions(InteractEvolution.class);

        // Prefer a linking-cord evolution with the same target as a trade evolution.
        for (TradeEvolution trade : trades) {
            for (InteractEvolution interact : interacts) {
                if (interact.item != null
                        && LINKING_CORD.equals(interact.item.itemID)
                        && interact.to != null
                        && interact.to.equals(trade.to)) {
                    return interact;
                }
            }
        }

        // No linking-cord variant — fall back to the plain trade evolution.
        return trades.get(0);
    }

    /** Runs the evolution if all its conditions pass, or explains why it can't. */
    private static int simulate(ServerPlayer player, Stuck stuck) {
        // Stops at the first failing condition and shows only that one's description. Nothing
        // evolves unless all conditions pass.
        for (EvoCondition condition : stuck.evolution().conditions()) {
            if (!condition.passes(stuck.pokemon())) {
                player.sendSystemMessage(Component.literal(
                        "§6✦ §f" + stuck.pokemon().getDisplayName().getString()
                                + " §eis not ready to trade yet — §7"
                                + condition.getDescription().getString()));
                return 0;
            }
        }
        // "Interaction" is passed whether the chosen evolution is the InteractEvolution or the
        // TradeEvolution.
        if (stuck.evolution().doEvolution(stuck.pokemon(), "Interaction")) {
            return 1;
        }
        player.sendSystemMessage(Component.literal(
                "§6✦ §eThat trade could not be simulated right now. §7Try again in a moment."));
        return 0;
    }
}
