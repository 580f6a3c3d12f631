// Stand-in for Minecraft (host): the bow item kind.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties.stacksTo(1)); }
}
