// Stand-in for the Pokémon mod (host): a mega stone's data component: who, which form, how long.
package com.pixelmonmod.pixelmon.items.component;

import com.pixelmonmod.api.pokemon.PokemonSpecification;
import java.util.List;

public record MegaEvolution(List<PokemonSpecification> specs, String formName, int duration) {}
