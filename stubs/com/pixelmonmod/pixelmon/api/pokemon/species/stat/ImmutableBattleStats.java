// Stand-in for the Pokémon mod (host): a form's base stats, in BattleStatsType order.
package com.pixelmonmod.pixelmon.api.pokemon.species.stat;

import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

public final class ImmutableBattleStats {
    private final int[] values;

    public ImmutableBattleStats(int hp, int attack, int defense, int spAttack, int spDefense, int speed) {
        values = new int[]{hp, attack, defense, spAttack, spDefense, speed};
    }

    public int getStat(BattleStatsType type) { return values[type.ordinal()]; }
}
