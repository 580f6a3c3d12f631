// Stand-in for the Pokémon mod (host): a player's party of 6.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import java.util.UUID;

public class PlayerPartyStorage extends PokemonStorage {
    private final Pokemon[] slots = new Pokemon[6];

    public PlayerPartyStorage(UUID owner) { super(owner); }

    public Pokemon get(int slot) { return slot < 0 || slot >= 6 ? null : slots[slot]; }

    public void set(int slot, Pokemon pokemon) { put(slots, slot, pokemon); }

    public int countAblePokemon() {
        int n = 0;
        for (Pokemon p : slots) if (p != null && !p.isEgg() && !p.isFainted()) n++;
        return n;
    }

    @Override
    Pokemon[] firstFree() { return hasFree(slots) ? slots : null; }
}
