// Stand-in for the Pokémon mod (host): one PC box of 30.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PCBox {
    final Pokemon[] slots = new Pokemon[30];

    public Pokemon get(int slot) { return slot < 0 || slot >= 30 ? null : slots[slot]; }
}
