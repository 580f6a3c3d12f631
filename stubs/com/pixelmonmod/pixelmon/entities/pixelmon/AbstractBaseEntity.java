// Stand-in for the Pokémon mod (host): the base of its Pokémon entities (mobs that can be walked about).
package com.pixelmonmod.pixelmon.entities.pixelmon;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractBaseEntity extends Mob {
    protected AbstractBaseEntity(Level level) { super(level); }
}
