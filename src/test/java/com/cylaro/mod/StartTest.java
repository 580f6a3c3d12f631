/*
 * Boots the host, checks what the mod registers, and runs its commands from the console and as
 * joined players, reading results from chat logs and inventories. It also holds helpers the other
 * test classes use. BASE is a shared set of base stats, species registers a species with Pixelmon,
 * and chat flattens a player's chat log to plain text. The tests cover console lines (join,
 * tradesim, stop, tick), the operator-only burnt-stones command, and tradesim listing, checking
 * and running trade evolutions.
 */
package com.cylaro.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.cylaro.mod.mega.PrimeMegaItems;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.conditions.EvoCondition;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types.InteractEvolution;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types.TradeEvolution;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.init.registry.CreativeModeTabRegistration;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.fml.HostStart;

import org.junit.jupiter.api.Test;

/** The start brings the mod up; its commands run from the console and as players. */
class StartTest {
    /**
     * Base stats passed to every Stats built here and in the other test classes.
     */
    static final ImmutableBattleStats BASE = new ImmutableBattleStats(60, 65, 60, 130, 75, 110);

    static Species species(int dex, String name, Stats form) {
        return PixelmonSpecies.register(new Species(dex, name, form));
    }

    /**
     * Joins the chat lines with newlines and removes each § together with the character after it,
     * so formatting codes never break contains or endsWith checks.
     */
    static String chat(ServerPlayer player) {
        return String.join("\n", player.chatLog.stream().map(Component::getString).toList()).replaceAll("§.", "");
    }

    @Test
    void startRegistersAndTakesConsoleLines() {
        HostStart host = HostStart.boot();
        // From the console, tradesim has no player to act on, so it answers with the player-only
        // refusal.
        String shown = host.run("join Reg") + host.run("tradesim");
        assertTrue(host.run("stop").contains("Server stopped"));
        assertTrue(shown.contains("Reg joined the game"));
        assertTrue(shown.contains("Only a player can use this."));
        // A second boot must bring the mod up again with its items, payloads and creative-tab
        // entries in place.
        HostStart again = HostStart.boot();
        assertNotNull(PrimeMegaItems.BURNTGENGARITE.get());
        assertTrue(HostStart.PAYLOADS.keySet().stream().anyMatch(id -> id.getPath().equals("pc_move")));
        assertTrue(HostStart.PAYLOADS.keySet().stream().anyMatch(id -> id.getPath().equals("casino_act")));
        // The held-items creative tab must list exactly eight items.
        assertEquals(8, HostStart.TABS.get(CreativeModeTabRegistration.HELD_ITEMS.getKey()).size());
        // A tick run from the console prints nothing.
        assertTrue(again.run("tick 2").isEmpty());
    }

    @Test
    void burntStonesForAnOperatorOnly() {
        HostStart host = HostStart.boot();
        ServerPlayer player = host.join("Stoner");
        // Without permission the player is told the command is unknown, not that it is refused.
        host.run("as Stoner givemeburntstones");
        assertTrue(chat(player).contains("Unknown or incomplete command"));
        // Level 4 is the highest operator permission level.
        player.permissionLevel = 4;
        host.run("as Stoner givemeburntstones");
        List<Item> got = new ArrayList<>();
        // Collects the items in the 36 main inventory slots, in slot order, skipping empty ones.
        for (int i = 0; i < 36; i++) if (!player.getInventory().getItem(i).isEmpty()) got.add(player.getInventory().getItem(i).getItem());
        // Exactly the four burnt stones, in this order, and nothing else.
        assertEquals(List.of(PrimeMegaItems.BURNTGENGARITE.get(), PrimeMegaItems.BURNTSHARPEDONITE.get(),
                PrimeMegaItems.BURNTAGGRONITE.get(), PrimeMegaItems.BURNTSTEELIXITE.get()), got);
        assertTrue(chat(player).endsWith("Given volcanic Mega Stones."));
    }

    @Test
    void tradeSimListsChecksAndEvolves() {
        HostStart host = HostStart.boot();
        ServerPlayer player = host.join("Trader");
        host.run("as Trader tradesim");
        // With an empty party there is nothing to list.
        assertTrue(chat(player).endsWith("Nothing in your party evolves by trading."));

        species(94, "Gengar", new Stats("", BASE, "ghost", "poison"));
        Stats haunter = new Stats("", BASE, "ghost", "poison");
        // Haunter evolves into gengar by trade alone.
        haunter.evolutions.add(new TradeEvolution("gengar"));
        species(93, "Haunter", haunter);
        Stats kadabra = new Stats("", BASE, "psychic");
        // The Linking Cord evolution to the same target is the one run, with its condition.
        InteractEvolution cord = new InteractEvolution("alakazam", "pixelmon:linking_cord");
        // A one-element array lets the anonymous condition read a flag that the test flips later.
        boolean[] ready = {false};
        cord.conditions().add(new EvoCondition() {
            public boolean passes(Pokemon pokemon) { return ready[0]; }
            public Component getDescription() { return Component.literal("needs the moon"); }
        });
        // Both evolutions lead to alakazam, so only the refusal message shows which one ran: a
        // plain trade would ignore the moon condition.
        kadabra.evolutions.add(new TradeEvolution("alakazam"));
        kadabra.evolutions.add(cord);
        species(64, "Kadabra", kadabra);
        species(65, "Alakazam", new Stats("", BASE, "psychic"));

        var party = StorageProxy.getPartyNow(player);
        Pokemon ghost = PokemonFactory.create(PixelmonSpecies.fromName("haunter").orElseThrow());
        Pokemon psychic = PokemonFactory.create(PixelmonSpecies.fromName("kadabra").orElseThrow());
        party.add(ghost);
        party.add(psychic);

        player.chatLog.clear();
        host.run("as Trader tradesim");
        // A bare tradesim with two candidates only lists them, so Haunter is still Haunter.
        assertTrue(chat(player).contains("Slot 1"));
        assertTrue(chat(player).contains("Slot 2"));
        assertEquals("Haunter", ghost.getSpecies().getName());

        // Slot numbers count from 1, and slot 2 is Kadabra. It is refused while the condition
        // fails, and the message ends with the condition's description.
        host.run("as Trader tradesim 2");
        assertTrue(chat(player).endsWith("is not ready to trade yet — needs the moon"));
        ready[0] = true;
        // Once the flag is set the condition passes, and Kadabra becomes Alakazam in place.
        host.run("as Trader tradesim 2");
        assertEquals("Alakazam", psychic.getSpecies().getName());
        // A slot beyond the two filled ones is reported empty.
        host.run("as Trader tradesim 3");
        assertTrue(chat(player).endsWith("Slot 3 is empty."));
        // Alakazam has no trade evolution, so slot 2 is now refused with a pointer to the listing.
        host.run("as Trader tradesim 2");
        assertTrue(chat(player).endsWith("does not evolve by trading. Run /tradesim to see what does."));

        // With Haunter the only party member left that evolves by trade, the bare command evolves
        // it instead of listing.
        host.run("as Trader tradesim");
        assertEquals("Gengar", ghost.getSpecies().getName());
    }
}
