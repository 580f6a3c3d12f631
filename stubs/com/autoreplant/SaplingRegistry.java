// Stand-in for the AutoReplant mod (host): its log -> sapling maps, filled by reflection.
package com.autoreplant;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class SaplingRegistry {
    private static final Map<Block, Item> LOG_TO_SAPLING = new HashMap<>();
    private static final Map<Item, String> SAPLING_CONFIG_KEY = new HashMap<>();
}
