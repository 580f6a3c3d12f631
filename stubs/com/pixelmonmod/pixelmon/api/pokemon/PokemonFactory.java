// Stand-in for the Pokémon mod (host): makes Pokémon, fresh or from saved NBT.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class PokemonFactory {
    public static Pokemon create(Species species) { return new Pokemon(species); }

    public static Pokemon create(CompoundTag tag, HolderLookup.Provider registries) {
        Pokemon pokemon = new Pokemon(null);
        pokemon.readFromNBT(tag, registries);
        return pokemon;
    }
}
