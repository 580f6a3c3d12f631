// Stand-in for the Pokémon mod (host): an evolution by using an item (by id) on the Pokémon.
package com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types;

import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.Evolution;

public class InteractEvolution extends Evolution {
    public final Held item;

    public InteractEvolution(String to, String itemID) {
        super(to);
        this.item = new Held(itemID);
    }

    public static final class Held {
        public final String itemID;

        Held(String itemID) { this.itemID = itemID; }
    }
}
