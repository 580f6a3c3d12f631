// Stand-in for Minecraft (host): the potion-contents component.
package net.minecraft.world.item.alchemy;

public record PotionContents(Potion potion) {}
