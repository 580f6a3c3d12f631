// Stand-in for the Pokémon mod (host): a condition an evolution needs; whoever runs the stand-in writes them.
package com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.conditions;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.minecraft.network.chat.Component;

public interface EvoCondition {
    boolean passes(Pokemon pokemon);

    Component getDescription();
}
