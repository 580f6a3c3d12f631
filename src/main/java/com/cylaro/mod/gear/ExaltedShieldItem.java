package com.cylaro.mod.gear;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShieldItem;

/**
 * The Exalted shield: a vanilla shield, marked as Exalted gear.
 */
public class ExaltedShieldItem extends ShieldItem implements ExaltedGear {
    public ExaltedShieldItem() {
        super(new Item.Properties().durability(336));
    }
}
