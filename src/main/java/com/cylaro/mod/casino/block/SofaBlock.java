package com.cylaro.mod.casino.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A sofa, turned to face its placer; its box is drawn facing north, and a null box is a full cube.
 */
public final class SofaBlock extends TurnedPropBlock {

    public SofaBlock(BlockBehaviour.Properties p, double[] box) {
        super(p, box, false);
    }
}
