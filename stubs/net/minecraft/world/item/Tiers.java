// Stand-in for Minecraft (host): tool tiers.
package net.minecraft.world.item;

public enum Tiers { NETHERITE }
