/*
 * Shared base for the capsule and pipe blocks. Using one opens the same machine menu as the
 * console. Removing one hands its position to AnomalizerBlock.partBroken, which finds the base and
 * unforms the whole machine. Mining one is forwarded to the console's playerDestroy, so it drops a
 * console item under the same rules.
 */
package com.cylaro.mod.anomalizer;

import com.cylaro.mod.block.CylaRoBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A block of the machine beside the console (capsule, pipe): used, broken and mined as the console is. */
abstract class AnomalizerPartBlock extends Block {

    AnomalizerPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return AnomalizerBlock.use(level, pos, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change of state within the same block is not removal, so only a real replacement takes
        // the machine down.
        if (!state.is(newState.getBlock())) AnomalizerBlock.partBroken(level, pos);
        super.onRemove(state, level, pos, newState, moved);
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity be, ItemStack tool) {
        // The console block runs the harvest with this part's state and then drops one console, so
        // a mined capsule or pipe never yields itself.
        CylaRoBlocks.ANOMALIZER.get().playerDestroy(level, player, pos, state, be, tool);
    }
}
