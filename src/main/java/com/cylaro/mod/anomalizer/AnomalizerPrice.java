package com.cylaro.mod.anomalizer;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

/**
 * What a try costs.
 *
 * <p>The price is quoted before the pull, and it falls with every failure
 * already made on the Pokémon.
 */
public final class AnomalizerPrice {

    /** $120,000 for the first pull. */
    public static final long FIRST_USE = 120_000L;

    /** Down $20,000 a failure. Six failures and it is free. */
    public static final long STEP = 20_000L;

    private AnomalizerPrice() {}

    /** What the next attempt on this Pokémon costs, from the failures already made. */
    public static long costOf(Pokemon pokemon) {
        // No Pokémon is quoted at the full first price.
        if (pokemon == null) return FIRST_USE;
        return costAt(AnomalizerAttempt.failsOf(pokemon));
    }

    public static long costAt(int fails) {
        // Two failures: 120,000 − 2 × 20,000 = 80,000. Six or more give 0; a negative count is
        // treated as none.
        long cost = FIRST_USE - STEP * Math.max(0, fails);
        return Math.max(0L, cost);
    }

    /** How many more failures before this Pokémon is free to try. */
    public static int pullsUntilFree(Pokemon pokemon) {
        long cost = costOf(pokemon);
        if (cost <= 0) return 0;
        // 80,000 / 20,000 gives 4 more failures; ceil rounds up a price that is not a whole number
        // of steps.
        return (int) Math.ceil(cost / (double) STEP);
    }

    /** A price the player can read. */
    public static String format(long amount) {
        // Grouping follows the default locale: 120000 reads "$120,000" in English.
        return "$" + String.format("%,d", amount);
    }
}
