// Stand-in for the Pokémon mod (host): a player's party or PC; a Pokémon put in becomes the player's.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import java.util.UUID;

public abstract class PokemonStorage {
    protected final UUID owner;

    protected PokemonStorage(UUID owner) { this.owner = owner; }

    /** Puts it in the first free slot; false when full. */
    public boolean add(Pokemon pokemon) {
        Pokemon[] slots = firstFree();
        if (slots == null) return false;
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) { put(slots, i, pokemon); return true; }
        return false;
    }

    abstract Pokemon[] firstFree();

    void put(Pokemon[] slots, int i, Pokemon pokemon) {
        if (pokemon != null) pokemon.setOwnerPlayerUUID(owner);
        slots[i] = pokemon;
    }

    static boolean hasFree(Pokemon[] slots) {
        for (Pokemon p : slots) if (p == null) return true;
        return false;
    }
}
