// Stand-in for the Pokémon mod (host): a nature, raising one stat and lowering another (null for neither).
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

public record Nature(String name, BattleStatsType up, BattleStatsType down) {
    public String getLocalizedName() { return name; }
}
