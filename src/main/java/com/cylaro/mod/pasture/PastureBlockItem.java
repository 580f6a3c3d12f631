package com.cylaro.mod.pasture;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The stall as an item. A placement whose field would overlap another pasture's is refused
 * before it gets here, by {@link PastureField}.
 */
public class PastureBlockItem extends BlockItem {
    public PastureBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
