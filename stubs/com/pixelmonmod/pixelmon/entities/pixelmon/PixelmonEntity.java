// Stand-in for the Pokémon mod (host): a Pokémon out in the world, carrying its Pokemon.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends AbstractBaseEntity {
    private final Pokemon pokemon;

    public PixelmonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    public boolean isOwnedBy(LivingEntity entity) {
        return pokemon != null && entity != null && entity.getUUID().equals(pokemon.getOwnerPlayerUUID());
    }
}
