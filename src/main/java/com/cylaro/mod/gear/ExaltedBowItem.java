package com.cylaro.mod.gear;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;

/**
 * The Exalted bow: a vanilla bow, marked as Exalted gear.
 */
public class ExaltedBowItem extends BowItem implements ExaltedGear {
    public ExaltedBowItem() {
        super(new Item.Properties().durability(384));
    }
}
