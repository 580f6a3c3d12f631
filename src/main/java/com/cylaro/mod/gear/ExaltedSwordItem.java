package com.cylaro.mod.gear;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

/**
 * The Exalted sword: a vanilla sword, marked as Exalted gear.
 */
public class ExaltedSwordItem extends SwordItem implements ExaltedGear {
    public ExaltedSwordItem() {
        super(Tiers.NETHERITE,
                new Item.Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F)));
    }
}
