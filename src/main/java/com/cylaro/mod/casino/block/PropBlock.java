package com.cylaro.mod.casino.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A prop that stands the same whichever way it is placed, with the list's box as its shape.
 */
public final class PropBlock extends Block {

    private final VoxelShape shape;

    /** The box in sixteenths as minX minY minZ maxX maxY maxZ; null is a full cube. */
    public PropBlock(BlockBehaviour.Properties p, double[] box) {
        super(p);
        this.shape = box == null ? Shapes.block() : Block.box(box[0], box[1], box[2], box[3], box[4], box[5]);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return shape;
    }
}
