package com.cylaro.mod.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Harvester block. The farming lives in {@link HarvesterBlockEntity}; clicks on it are
 * handled by {@link HarvesterRangeOutline}, so the block's own use does nothing.
 */
public class HarvesterBlock extends Block implements EntityBlock {

    public HarvesterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HarvesterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks it; every block entity of this block is a HarvesterBlockEntity.
        return level.isClientSide() ? null : (l, pos, s, be) -> HarvesterBlockEntity.serverTick(l, pos, (HarvesterBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (placer != null && level.getBlockEntity(pos) instanceof HarvesterBlockEntity be) be.setOwner(placer.getUUID());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A state change of this same block keeps its tickets; the block entity is still there
        // until super removes it.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && server.getBlockEntity(pos) instanceof HarvesterBlockEntity be) be.releaseFootprint(server);
        super.onRemove(state, level, pos, newState, moved);
    }
}
