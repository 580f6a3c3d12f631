// Stand-in for NeoForge (host): fired on the mod bus once per registry, in the game's order.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    final Registry<?> registry;
    /** Ids added during this event, in order. */
    public final List<ResourceLocation> added = new ArrayList<>();

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }
}
