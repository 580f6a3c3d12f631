/*
 * After Pokemon.readFromNBT finishes, recomputes level stats when the Pokemon has a positive boost
 * percent. It then rescales current health so the same fraction survives when the recomputed max
 * HP differs from the one saved under "StatsHP".
 */
package com.cylaro.mod.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.cylaro.mod.stats.BaseStatBoost;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonReadBaseBoostMixin {

    private static final String SAVED_MAX_HP = "StatsHP";

    @Inject(method = "readFromNBT(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V", at = @At("TAIL"))
    private void cylaro$recalculateBoosted(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        Pokemon pokemon = (Pokemon) (Object) this;
        if (BaseStatBoost.percent(pokemon) > 0) {
            // The recalculation must come before getMaxHealth below, so the rescale compares
            // against the boosted max.
            pokemon.getStats().setLevelStats(pokemon.getNature(), pokemon.getForm(), pokemon.getPokemonLevel());
        }

        int maxHealth = pokemon.getMaxHealth();
        int currentHealth = pokemon.getHealth();
        if (maxHealth <= 0 || currentHealth <= 0) {
            return;
        }
        // A missing key reads as 0, which skips the rescale but still applies the cap below.
        int savedMax = tag.getInt(SAVED_MAX_HP);
        // When the max HP differs from the saved one, keep the same fraction of
        // health; a plain read-back (saved max still matches) is untouched.
        int scaled = currentHealth;
        if (savedMax > 0 && savedMax != maxHealth) {
            // Example: 30 of a saved 60 with a new max of 90 gives round(30 * 90 / 60) = 45;
            // current is capped at savedMax first, and a living Pokemon never rounds down to 0.
            scaled = (int) Math.max(1L,
                    Math.round((double) Math.min(currentHealth, savedMax) * maxHealth / savedMax));
        }
        // Keeps health within the new max even when nothing was rescaled.
        scaled = Math.min(scaled, maxHealth);
        if (scaled != currentHealth) {
            pokemon.setHealth(scaled);
        }
    }
}
