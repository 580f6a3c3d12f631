/*
 * Gives each trophy tier its own block. Every tier creates the same TrophyBlockEntity wherever it
 * is placed, so all tiers share one block entity type.
 */
package com.cylaro.mod.trophy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A trophy: one block per tier, all sharing the trophy block entity. */
public class TrophyBlock extends Block implements EntityBlock {

    public TrophyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity is made for each position. The type it registers under comes from the
        // entity's own constructor, not from this block.
        return new TrophyBlockEntity(pos, state);
    }
}
