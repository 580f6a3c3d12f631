// Stand-in for Minecraft (host): the block tags the mod checks, and the one a pickaxe mines.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "logs"));
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE =
            new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "mineable/pickaxe"));
}
