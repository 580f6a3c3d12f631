/*
 * Runs a "pasture" chat command tree against whichever pasture block entity lies closest to the
 * calling player, inside a cube REACH blocks out on each axis. Each subcommand first calls at to
 * find that pasture. Subcommands that name a Pokemon then call resolve to turn the player's
 * one-based number into an entry. Owner-only actions also pass through ownsOrFails. Deposits and
 * withdrawals move Pokemon between Pixelmon storage and the block entity, with steps ordered so a
 * refused deposit or refused landing puts the Pokemon back. Buying and the read-out go to
 * PastureShop, and trust edits the block's co-owner set after resolving a name to a UUID.
 */
package com.cylaro.mod.pasture;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The subscriber annotation lets the event bus find register and call it when the server builds
 * its command tree.
 */
@EventBusSubscriber(modid = "cylaro")
public final class PastureCommand {
    private PastureCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Every number the player types is one-based and is reduced by one before it reaches a
        // handler. Brigadier's integer bounds reject 0 and anything above CAPACITY (or 6 for party
        // slots) before execution, so handlers see 0 to CAPACITY-1. For example, "/pasture take 3"
        // calls take with index 2. The price amount uses longArg(0), so negative prices never
        // reach price.
        event.getDispatcher().register(Commands.literal("pasture")
                // /pasture ........................... list the nearest pasture
                .executes(ctx -> list(ctx.getSource()))
                // /pasture add <partyslot> .......... put a party Pokemon in
                .then(Commands.literal("add").then(Commands.argument("partyslot",
                        IntegerArgumentType.integer(1, 6))
                        .executes(ctx -> add(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "partyslot") - 1))))
                // /pasture take <n> .................. get a Pokemon back (free — it's yours)
                .then(Commands.literal("take").then(Commands.argument("n",
                        IntegerArgumentType.integer(1, PastureBlockEntity.CAPACITY))
                        .executes(ctx -> take(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "n") - 1))))
                // /pasture price <n> <amount> ........ set the ask (not live yet)
                .then(Commands.literal("price").then(Commands.argument("n",
                        IntegerArgumentType.integer(1, PastureBlockEntity.CAPACITY))
                        .then(Commands.argument("amount", LongArgumentType.longArg(0))
                                .executes(ctx -> price(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "n") - 1,
                                        LongArgumentType.getLong(ctx, "amount"))))))
                // /pasture sale <n> on|off ........... put it up for sale / take it off
                .then(Commands.literal("sale").then(Commands.argument("n",
                        IntegerArgumentType.integer(1, PastureBlockEntity.CAPACITY))
                        .then(Commands.literal("on")
                                .executes(ctx -> sale(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "n") - 1, true)))
                        .then(Commands.literal("off")
                                .executes(ctx -> sale(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "n") - 1, false)))))
                // /pasture buy <n> ................... buy one
                .then(Commands.literal("buy").then(Commands.argument("n",
                        IntegerArgumentType.integer(1, PastureBlockEntity.CAPACITY))
                        .executes(ctx -> buy(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "n") - 1))))
                // /pasture trust <player> ............. let a friend pasture here too
                .then(Commands.literal("trust").then(Commands.argument("player",
                        StringArgumentType.word()).executes(ctx -> trust(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player"), true))))
                // /pasture untrust <player> ........... take that access back
                .then(Commands.literal("untrust").then(Commands.argument("player",
                        StringArgumentType.word()).executes(ctx -> trust(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player"), false)))));
    }

    // ---- the pasture you are standing at -----------------------------------------------

    static PastureBlockEntity at(CommandSourceStack src) {
        // getPlayer returns null when the source is not a player, such as the console. Each caller
        // treats a null from at as "already reported" and simply returns 0.
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            src.sendFailure(Component.literal("Only a player can use a pasture."));
            return null;
        }
        // The failure message is sent here, so callers only need to check for null and must not
        // send a second message.
        PastureBlockEntity be = nearest(player);
        if (be == null) {
            src.sendFailure(Component.literal(
                    "No pasture within " + REACH + " blocks. Stand next to one."));
        }
        return be;
    }

    /**
     * This is the half-width of the search cube. At 8 the scan covers 17×17×17, or 4913 block
     * positions, on every call to nearest.
     */
    static final int REACH = 8;

    public static PastureBlockEntity nearest(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = player.blockPosition();
        PastureBlockEntity best = null;
        double bestSq = Double.MAX_VALUE;
        // Both cube corners are inclusive. The loop keeps the block entity rather than pos,
        // because betweenClosed hands out a reused mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-REACH, -REACH, -REACH), origin.offset(REACH, REACH, REACH))) {
            if (!(level.getBlockEntity(pos) instanceof PastureBlockEntity be)) continue;
            // Distance is measured from the block's centre to the player's exact position. With
            // strict less-than, the first pasture found wins a tie. For example, a pasture whose
            // centre is 1 block away (d≈1) beats one 5 blocks away (d≈25).
            double d = pos.distToCenterSqr(player.position());
            if (d < bestSq) {
                bestSq = d;
                best = be;
            }
        }
        return best;
    }

    private static PastureEntry resolve(CommandSourceStack src, PastureBlockEntity be, int index) {
        List<PastureEntry> list = be.entries();
        // The bound is the current number of entries, not CAPACITY, so a number accepted by the
        // parser can still miss. For example, in a pasture holding 2 entries, "/pasture sale 5 on"
        // gives index 4, which fails here with "Nothing at 5".
        if (index < 0 || index >= list.size()) {
            src.sendFailure(Component.literal("Nothing at " + (index + 1) + " in this pasture."));
            return null;
        }
        return list.get(index);
    }

    private static boolean ownsOrFails(CommandSourceStack src, PastureEntry entry,
                                       ServerPlayer player) {
        // An entry loaded without an owner UUID has ownerId null, and isOwnedBy is then false for
        // everyone, so no player passes this check for it.
        if (entry.isOwnedBy(player.getUUID())) return true;
        src.sendFailure(Component.literal("That is " + entry.ownerName()
                + "'s Pokemon. Only they can move or list it."));
        return false;
    }

    // ---- commands -----------------------------------------------------------------------

    private static int list(CommandSourceStack src) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        // at has already confirmed the source is a player, so getPlayer is non-null here.
        PastureShop.readOut(be, src.getPlayer());
        return 1;
    }

    private static int add(CommandSourceStack src, int partySlot) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        ServerPlayer player = src.getPlayer();
        // Access is checked before the party is opened, so a refused player's party is never
        // touched.
        if (!be.canDeposit(player.getUUID())) {
            src.sendFailure(Component.literal(be.blockOwnerName()
                    + " has not given you access to this pasture."));
            return 0;
        }
        if (be.isFull()) {
            src.sendFailure(Component.literal("This pasture is full (12)."));
            return 0;
        }
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party == null) {
            src.sendFailure(Component.literal("Your party could not be opened."));
            return 0;
        }
        Pokemon pokemon = party.get(partySlot);
        if (pokemon == null) {
            src.sendFailure(Component.literal("Party slot " + (partySlot + 1) + " is empty."));
            return 0;
        }
        if (pokemon.isEgg()) {
            src.sendFailure(Component.literal("An egg cannot be pastured — wait for it to hatch."));
            return 0;
        }
        // This keeps the player from pasturing their only able Pokemon. A fainted Pokemon may
        // still be pastured even when the count is 1, because removing it leaves the able one in
        // the party.
        if (party.countAblePokemon() <= 1 && !pokemon.isFainted()) {
            src.sendFailure(Component.literal("That is your last able Pokemon. Keep one on you."));
            return 0;
        }
        // The slot is cleared before the deposit, so the Pokemon never sits in both places at
        // once. If deposit refuses, it goes back into the same slot.
        party.set(partySlot, null);
        if (!be.deposit(pokemon, player, player.serverLevel().registryAccess())) {
            party.set(partySlot, pokemon);  // put it back — safety first
            src.sendFailure(Component.literal("The pasture would not take it. Nothing was moved."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(PastureShop.describe(pokemon)
                + " is now out in the pasture.").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int take(CommandSourceStack src, int index) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        ServerPlayer player = src.getPlayer();
        PastureEntry entry = resolve(src, be, index);
        if (entry == null || !ownsOrFails(src, entry, player)) return 0;
        // Check the destination BEFORE taking it out — a failed withdraw mid-way must not lose it.
        PokemonStorage home = PastureShop.landing(player);
        if (home == null) {
            src.sendFailure(Component.literal("Your party and PC are full. Nothing was moved."));
            return 0;
        }
        // withdraw is keyed by the Pokemon's UUID rather than the list index, so the entry checked
        // above is the one removed. A null result sends the message below and returns without
        // touching home.
        Pokemon pokemon = be.withdraw(entry.pokemonId(), player.serverLevel().registryAccess());
        if (pokemon == null) {
            src.sendFailure(Component.literal("That Pokemon could not be read. Nothing was moved."));
            return 0;
        }
        // The place name is taken from home before the add, so the message names the storage that
        // was chosen.
        String place = PastureShop.place(home);
        if (!home.add(pokemon)) {
            // Put it back in the pasture rather than lose it.
            be.restore(entry);
            src.sendFailure(Component.literal("Your " + place
                    + " would not accept it. It is still in the pasture."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal(PastureShop.describe(pokemon)
                + " went back to your " + place + ".").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int price(CommandSourceStack src, int index, long amount) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        ServerPlayer player = src.getPlayer();
        PastureEntry entry = resolve(src, be, index);
        if (entry == null || !ownsOrFails(src, entry, player)) return 0;
        entry.setPrice(amount);  // sale turns off when the price goes to 0
        // The entry is changed in place, so the block entity is told through markChanged after
        // every edit to price or sale state.
        be.markChanged();
        src.sendSuccess(() -> Component.literal(amount > 0
                ? "Price set to " + PastureShop.money(amount)
                        + ". Run /pasture sale " + (index + 1) + " on to actually list it."
                : "Price cleared — and the listing with it.").withStyle(ChatFormatting.GREEN),
                false);
        return 1;
    }

    private static int sale(CommandSourceStack src, int index, boolean on) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        ServerPlayer player = src.getPlayer();
        PastureEntry entry = resolve(src, be, index);
        if (entry == null || !ownsOrFails(src, entry, player)) return 0;
        // setSaleEnabled returns false only when switching on with no price; switching off always
        // succeeds. For example, after "/pasture price 1 0", "/pasture sale 1 on" fails here with
        // the hint to set a price.
        if (!entry.setSaleEnabled(on)) {
            src.sendFailure(Component.literal("Set a price first — /pasture price "
                    + (index + 1) + " <amount>."));
            return 0;
        }
        be.markChanged();
        src.sendSuccess(() -> Component.literal(on
                ? "Listed for " + PastureShop.money(entry.price()) + "."
                : "Taken off the market. The price is remembered.").withStyle(ChatFormatting.GREEN),
                false);
        return 1;
    }

    private static int buy(CommandSourceStack src, int index) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        PastureEntry entry = resolve(src, be, index);
        // There is no ownership check at this step. Listing and payment are left to
        // PastureShop.buy, which gets the Pokemon's UUID and looks the entry up itself. This
        // command returns 1 whatever that call reports.
        if (entry == null) return 0;
        PastureShop.buy(be, entry.pokemonId(), src.getPlayer());
        return 1;
    }

    private static int trust(CommandSourceStack src, String name, boolean add) {
        PastureBlockEntity be = at(src);
        if (be == null) return 0;
        ServerPlayer player = src.getPlayer();
        // Access changes are gated by canManageAccess, which is separate from canDeposit, so a
        // trusted player can deposit without being able to trust others.
        if (!be.canManageAccess(player.getUUID())) {
            src.sendFailure(Component.literal("Only " + be.blockOwnerName()
                    + " can change who may use this pasture."));
            return 0;
        }
        // The name is resolved before any change. A name that resolves to nothing stops here,
        // leaving the co-owner set untouched.
        UUID id = lookup(src.getServer(), name);
        if (id == null) {
            src.sendFailure(Component.literal("No player known by the name '" + name + "'."));
            return 0;
        }
        if (add) {
            if (!be.addCoOwner(id, name)) {
                src.sendFailure(Component.literal("You already own this pasture."));
                return 0;
            }
            src.sendSuccess(() -> Component.literal(name
                    + " can now put their Pokemon in this pasture.").withStyle(ChatFormatting.GREEN),
                    false);
        } else {
            // removeCoOwner returning false means the UUID was not in the set, which is reported
            // as having no access. Entries already deposited keep their own ownerId and are not
            // touched.
            if (!be.removeCoOwner(id)) {
                src.sendFailure(Component.literal(name + " did not have access."));
                return 0;
            }
            src.sendSuccess(() -> Component.literal(name
                    + " can no longer add Pokemon here. Anything of theirs already in the field "
                    + "stays theirs.").withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    static UUID lookup(MinecraftServer server, String name) {
        // Online players are matched first by name. Otherwise the server's profile cache is
        // consulted, which can know players who are offline. A missing cache or an unknown name
        // yields null, which trust reports as an unknown player.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        GameProfileCache cache = server.getProfileCache();
        if (cache == null) return null;
        return cache.get(name).map(GameProfile::getId).orElse(null);
    }
}
