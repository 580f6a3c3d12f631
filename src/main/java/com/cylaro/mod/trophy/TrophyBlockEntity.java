package com.cylaro.mod.trophy;

import com.cylaro.mod.block.CylaRoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The block entity every trophy tier carries; it holds nothing of its own. */
public class TrophyBlockEntity extends BlockEntity {

    public TrophyBlockEntity(BlockPos pos, BlockState state) {
        super(CylaRoBlocks.TROPHY_ENTITY.get(), pos, state);
    }
}
