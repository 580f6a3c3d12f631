// Stand-in for the Pokémon mod (host): a Pokémon's level stats, worked out from base, IVs, EVs, nature.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;

public class PermanentStats extends StatStore {
    public Pokemon pokemon;

    public PermanentStats(Pokemon pokemon) { this.pokemon = pokemon; }

    public void setLevelStats(Nature nature, Stats form, int level) {
        if (form == null) return;
        for (BattleStatsType type : BattleStatsType.values()) {
            values[type.ordinal()] = type == BattleStatsType.HP
                    ? calculateHP(form.battleStats, level) : calculateStat(type, nature, form.battleStats, level);
        }
    }

    int calculateHP(ImmutableBattleStats base, int level) {
        return raw(BattleStatsType.HP, base.getStat(BattleStatsType.HP), level) + level + 10;
    }

    int calculateStat(BattleStatsType type, Nature nature, ImmutableBattleStats base, int level) {
        double mult = nature == null ? 1 : type == nature.up() ? 1.1 : type == nature.down() ? 0.9 : 1;
        return (int) ((raw(type, base.getStat(type), level) + 5) * mult);
    }

    private int raw(BattleStatsType type, int base, int level) {
        return (2 * base + pokemon.getIVs().getStat(type) + pokemon.getEVs().getStat(type) / 4) * level / 100;
    }
}
