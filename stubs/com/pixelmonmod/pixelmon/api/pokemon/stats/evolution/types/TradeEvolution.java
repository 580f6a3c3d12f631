// Stand-in for the Pokémon mod (host): an evolution by trading.
package com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.types;

import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.Evolution;

public class TradeEvolution extends Evolution {
    public TradeEvolution(String to) { super(to); }
}
