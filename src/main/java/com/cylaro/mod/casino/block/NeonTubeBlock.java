package com.cylaro.mod.casino.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A lit neon tube running along the wall it is put on, placed as a trim is.
 */
public final class NeonTubeBlock extends TrimBlock {

    // A 4/16-thick rod across the back of the block, drawn facing north.
    private static final double[] TUBE = {0, 6, 12, 16, 10, 16};

    public NeonTubeBlock(BlockBehaviour.Properties p) {
        super(p, TUBE);
    }
}
