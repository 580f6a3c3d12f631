package com.cylaro.mod.anomalizer;

import com.pixelmonmod.pixelmon.api.events.EvolveEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.neoforged.bus.api.SubscribeEvent;

/**
 * Keeps a Pokémon's built name through evolution.
 *
 * <p>Before an evolution, a locked Pokémon whose nickname still reads as its
 * species' name is marked. After the evolution, a marked Pokémon gets its name
 * rebuilt for the new stage. A nickname that differs from the species' name is
 * never marked, so a name a player gave is left alone.
 */
public final class AnomalizerRename {

    /** True once this one's name is ours to rebuild. Stored in persistent data. */
    public static final String KEY_MARK = "PrimeAnomalizerNamed";

    /**
     * Null is ignored here and in clear.
     */
    public static void mark(Pokemon pokemon) {
        if (pokemon != null) pokemon.getPersistentData().putBoolean(KEY_MARK, true);
    }

    public static void clear(Pokemon pokemon) {
        if (pokemon != null) pokemon.getPersistentData().remove(KEY_MARK);
    }

    // ---------------------------------------------------------------- events

    @SubscribeEvent
    public void onEvolvePre(EvolveEvent.Pre event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) return;

        // Already marked; Post rebuilds it.
        if (pokemon.getPersistentData().getBoolean(KEY_MARK)) return;

        // Only a locked Pokémon whose nickname reads as its species' name is
        // ours to rename. Anything else is left untouched.
        if (!AnomalyClass.isLocked(pokemon) || !pokemon.hasNickname()) return;

        // Exact, case-sensitive match, so a player who typed the species' name exactly is marked
        // too.
        if (pokemon.getNickname().getString().equals(pokemon.getSpecies().getName())) {
            mark(pokemon);
        }
    }

    @SubscribeEvent
    public void onEvolvePost(EvolveEvent.Post event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) return;
        // The mark is not cleared here, so a marked Pokémon is renamed again at every later
        // evolution.
        if (!pokemon.getPersistentData().getBoolean(KEY_MARK)) return;

        // The form has already changed here, so the name is built for the new stage.
        pokemon.setNickname(TypeBlendName.build(pokemon));
    }
}
