package com.cylaro.mod.stats;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

/**
 * A Pokémon's base-stat boost, read by both stat mixins inside every stat calculation: it only
 * reads the Pokémon's persistent data and never recalculates anything itself.
 */
public final class BaseStatBoost {
    /** Persistent-data key holding the boost in percent; missing means no boost. */
    public static final String KEY = "BaseStatBoost";

    private BaseStatBoost() {}

    public static int percent(Pokemon pokemon) {
        return pokemon.getPersistentData().getInt(KEY);
    }

    /** The base raised by the Pokémon's percent; at 0 the base comes back unchanged. */
    public static int boosted(Pokemon pokemon, int base) {
        int percent = percent(pokemon);
        return percent == 0 ? base : base + base * percent / 100;
    }
}
