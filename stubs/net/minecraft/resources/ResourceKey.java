// Stand-in for Minecraft (host): a typed id inside a registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Minecraft interns keys; equal keys here may be distinct objects.
 */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return new ResourceKey<>(registry.location(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation id) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "root"), id);
    }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
