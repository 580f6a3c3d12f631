// Stand-in for Minecraft (host): item rarities.
package net.minecraft.world.item;

public enum Rarity { EPIC }
