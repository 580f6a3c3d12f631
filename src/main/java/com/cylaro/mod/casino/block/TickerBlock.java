package com.cylaro.mod.casino.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The jackpot ticker: a tape on the wall, placed as a trim is, whose block entity holds what it
 * spells.
 */
public final class TickerBlock extends TrimBlock implements EntityBlock {

    // The tape across the middle of the back of the block, drawn facing north.
    private static final double[] TAPE = {0, 4, 14, 16, 12, 16};

    public TickerBlock(BlockBehaviour.Properties p) {
        super(p, TAPE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TickerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? null : (l, pos, s, be) -> TickerBlockEntity.serverTick(l, pos, s, (TickerBlockEntity) be);
    }
}
