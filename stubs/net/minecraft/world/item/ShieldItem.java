// Stand-in for Minecraft (host): the shield item kind.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) { super(properties.stacksTo(1)); }
}
