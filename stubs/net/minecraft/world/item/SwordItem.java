// Stand-in for Minecraft (host): the sword item kind, made of a tier.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Tiers tier, Properties properties) { super(properties.stacksTo(1)); }
}
