// Stand-in for the Pokémon mod (host): a Pokémon's IVs or EVs, in BattleStatsType order.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public class StatStore {
    final int[] values = new int[6];

    public int getStat(BattleStatsType type) { return values[type.ordinal()]; }

    public void setStat(BattleStatsType type, int value) { values[type.ordinal()] = value; }

    public int[] toArray() { return values.clone(); }

    public void fromArray(int[] from) { System.arraycopy(from, 0, values, 0, Math.min(6, from.length)); }
}
