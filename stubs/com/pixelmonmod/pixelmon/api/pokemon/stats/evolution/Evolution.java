// Stand-in for the Pokémon mod (host): an evolution to a target spec ("species" or "species form:name").
package com.pixelmonmod.pixelmon.api.pokemon.stats.evolution;

import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.events.EvolveEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.stats.evolution.conditions.EvoCondition;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import java.util.ArrayList;
import java.util.List;

public abstract class Evolution {
    public final String to;
    private final List<EvoCondition> conditions = new ArrayList<>();

    protected Evolution(String to) { this.to = to; }

    public List<EvoCondition> conditions() { return conditions; }

    /** Turns the Pokémon into the target, between EvolveEvent.Pre (cancellable) and Post. */
    public boolean doEvolution(Pokemon pokemon, String how) {
        PokemonSpecification spec = PokemonSpecification.parse(to);
        Species target = spec == null ? null : PixelmonSpecies.fromName(spec.species()).orElse(null);
        if (target == null || Pixelmon.EVENT_BUS.post(new EvolveEvent.Pre(pokemon)).isCanceled()) return false;
        pokemon.setSpecies(target);
        if (spec.form() != null) pokemon.setForm(spec.form());
        Pixelmon.EVENT_BUS.post(new EvolveEvent.Post(pokemon));
        return true;
    }
}
