// Stand-in for the Pokémon mod (host): its item data components.
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.items.component.MegaEvolution;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;

public final class PixelmonDataComponents {
    private static final DataComponentType<MegaEvolution> MEGA = new DataComponentType<>("pixelmon:mega_evolution");
    public static final Supplier<DataComponentType<MegaEvolution>> MEGA_EVOLUTION = () -> MEGA;
}
