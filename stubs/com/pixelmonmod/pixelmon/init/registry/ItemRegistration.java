// Stand-in for the Pokémon mod (host): item look-ups the mod makes.
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.enums.items.ApricornType;
import net.minecraft.world.item.Item;

public final class ItemRegistration {
    public static Item getApricorn(ApricornType type) { return type.item(); }
}
