// Stand-in for Minecraft (host): a sound (only recorded, never played).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {}
