package com.cylaro.mod.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The Harvester's item; placing it is plain block placement. */
public class HarvesterBlockItem extends BlockItem {

    public HarvesterBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
