package com.cylaro.mod.casino.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A prop turned to face its placer, its box drawn facing north. A wall prop put on the side of a
 * block faces out from that wall instead.
 */
public class TurnedPropBlock extends TrimBlock {

    private final boolean wall;

    /** The box in sixteenths, drawn facing north; null is a full cube. */
    public TurnedPropBlock(BlockBehaviour.Properties p, double[] box, boolean wall) {
        super(p, box);
        this.wall = wall;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return wall ? super.getStateForPlacement(ctx)
                : defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }
}
