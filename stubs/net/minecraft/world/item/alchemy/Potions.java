// Stand-in for Minecraft (host): the vanilla potions the mod names.
package net.minecraft.world.item.alchemy;

public final class Potions {
    public static final Potion SWIFTNESS = new Potion("swiftness");
}
