// Stand-in for the Pokémon mod (host): its creative tabs, by key (the start fills them like the vanilla tabs).
package com.pixelmonmod.pixelmon.init.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabRegistration {
    public static final Tab HELD_ITEMS = new Tab("held_items");

    public static final class Tab {
        private final ResourceKey<CreativeModeTab> key;

        Tab(String path) {
            key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("pixelmon", path));
        }

        public ResourceKey<CreativeModeTab> getKey() { return key; }
    }
}
