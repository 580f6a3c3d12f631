/*
 * Redirects the base-stat read inside PermanentStats' calculateStat and calculateHP, so each base
 * value those methods use passes through BaseStatBoost.boosted for the owning Pokemon. The species
 * data itself is never changed; only the number fed into the stat formula is replaced.
 */
package com.cylaro.mod.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.stat.ImmutableBattleStats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.stats.PermanentStats;
import com.cylaro.mod.stats.BaseStatBoost;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = PermanentStats.class, remap = false)
public abstract class PermanentStatsBaseBoostMixin {

    @Redirect(
            method = {"calculateStat", "calculateHP"},
            at = @At(value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/api/pokemon/species/stat/ImmutableBattleStats;getStat(Lcom/pixelmonmod/pixelmon/api/pokemon/stats/BattleStatsType;)I")
    )
    private int cylaro$boostBase(ImmutableBattleStats baseStats, BattleStatsType type) {
        int base = baseStats.getStat(type);
        Pokemon owner = ((PermanentStats) (Object) this).pokemon;
        // A PermanentStats with no owning Pokemon uses the plain species base.
        return owner == null ? base : BaseStatBoost.boosted(owner, base);
    }
}
