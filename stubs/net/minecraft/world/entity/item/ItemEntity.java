// Stand-in for Minecraft (host): a dropped item stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        width = height = 0.25F;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }

    @Override public String toString() { return "ItemEntity[" + item + "]"; }
}
