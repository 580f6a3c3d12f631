// Stand-in for Minecraft (host): the block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "logs"));
}
