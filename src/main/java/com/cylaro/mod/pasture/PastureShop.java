package com.cylaro.mod.pasture;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.PokemonStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The pasture as a shop: the numbered read-out, where a Pokémon taken or bought lands, and the
 * sale itself. Money moves through {@link PastureEco}.
 */
public final class PastureShop {
    private PastureShop() {}

    /** One chat line per entry, numbered as /pasture take, price, sale and buy expect them. */
    public static void readOut(PastureBlockEntity be, ServerPlayer player) {
        List<PastureEntry> list = be.entries();
        player.sendSystemMessage(Component.literal(be.blockOwnerName() + "'s pasture — " + list.size() + "/"
                + PastureBlockEntity.CAPACITY).withStyle(ChatFormatting.GOLD));
        if (list.isEmpty()) {
            player.sendSystemMessage(Component.literal("Nothing is grazing here. /pasture add <partyslot> puts one in.")
                    .withStyle(ChatFormatting.GRAY));
        }
        for (int i = 0; i < list.size(); i++) {
            PastureEntry e = list.get(i);
            Pokemon p = e.read(player.serverLevel().registryAccess());
            player.sendSystemMessage(Component.literal((i + 1) + ". " + (p == null ? "Unreadable Pokemon" : describe(p))
                    + " — " + e.ownerName()
                    + (e.isForSale() ? " — for sale at " + money(e.price())
                            : e.price() > 0 ? " — priced " + money(e.price()) + ", not listed" : "")
                    + (e.note().isEmpty() ? "" : " — \"" + e.note() + "\"")));
        }
    }

    /** "Sparky (Pikachu) Lv. 12", or "Pikachu Lv. 12" without a nickname of its own. */
    public static String describe(Pokemon pokemon) {
        String species = pokemon.getSpecies().getName();
        String nick = pokemon.hasNickname() ? pokemon.getNickname().getString() : species;
        return (nick.equals(species) ? species : nick + " (" + species + ")") + " Lv. " + pokemon.getPokemonLevel();
    }

    /** The party if it has a free slot, else the PC if any box has one, else null. */
    public static PokemonStorage landing(ServerPlayer player) {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party != null) for (int i = 0; i < 6; i++) if (party.get(i) == null) return party;
        PCStorage pc = StorageProxy.getPCForPlayerNow(player);
        if (pc != null) {
            for (int b = 0; b < pc.getBoxCount(); b++) for (int s = 0; s < 30; s++) if (pc.getBox(b).get(s) == null) return pc;
        }
        return null;
    }

    public static String place(PokemonStorage home) {
        return home instanceof PCStorage ? "PC" : "party";
    }

    public static String money(long amount) {
        return "$" + String.format("%,d", amount);
    }

    /**
     * Not your own, listed and priced, paid for, then withdrawn and landed; if that last step fails the
     * Pokémon goes back in and the buyer is refunded. The seller is paid only once it has landed.
     */
    public static void buy(PastureBlockEntity be, UUID pokemonId, ServerPlayer buyer) {
        PastureEntry entry = be.find(pokemonId);
        String refusal = entry == null ? "That Pokemon is no longer in this pasture."
                : entry.isOwnedBy(buyer.getUUID()) ? "That one is yours already — /pasture take it back for free."
                : !entry.isForSale() ? "That Pokemon is not for sale." : null;
        PokemonStorage home = refusal == null ? landing(buyer) : null;
        if (refusal == null && home == null) refusal = "Your party and PC are full. Nothing was bought.";
        if (refusal != null) {
            fail(buyer, refusal);
            return;
        }
        long price = entry.price();
        if (!PastureEco.take(buyer, price)) {
            fail(buyer, PastureEco.available() ? "You cannot pay " + money(price) + "."
                    : "There is no economy on this server to pay with.");
            return;
        }
        MinecraftServer server = buyer.getServer();
        Pokemon pokemon = be.withdraw(pokemonId, buyer.serverLevel().registryAccess());
        String place = place(home);
        if (pokemon == null || !home.add(pokemon)) {
            if (pokemon != null) be.restore(entry);
            PastureEco.give(server, buyer.getGameProfile().getName(), price);
            fail(buyer, (pokemon == null ? "That Pokemon could not be read." : "Your " + place + " would not accept it.")
                    + " You were refunded.");
            return;
        }
        // The seller is paid under their current name when they are online.
        ServerPlayer seller = server.getPlayerList().getPlayer(entry.ownerId());
        if (seller != null) entry.refreshOwnerName(seller.getGameProfile().getName());
        PastureEco.give(server, entry.ownerName(), price);
        buyer.sendSystemMessage(Component.literal("You bought " + describe(pokemon) + " for " + money(price)
                + ". It went to your " + place + ".").withStyle(ChatFormatting.GREEN));
    }

    private static void fail(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }
}
