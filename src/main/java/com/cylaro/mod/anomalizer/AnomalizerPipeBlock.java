/*
 * Holds the pipe's facing and its shape: riser, run or drop. AnomalizerStructure.form sets both
 * when it builds the machine. Use, removal and mining come from AnomalizerPartBlock, like the
 * capsule's.
 */
package com.cylaro.mod.anomalizer;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** The pipe from the console over to the capsule; only ever placed by {@link AnomalizerStructure#form}. */
public class AnomalizerPipeBlock extends AnomalizerPartBlock {

    /** Up out of the console, across, and down into the capsule. */
    public enum Shape implements StringRepresentable {
        /**
         * The order follows the path the light takes in the sequence: up from the console, across,
         * then down into the capsule.
         */
        RISER, RUN, DROP;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * The same horizontal facing property as the console's, so form can copy the console's
     * direction straight onto each pipe block.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Shape> SHAPE = EnumProperty.create("shape", Shape.class);

    public AnomalizerPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North and RUN are only the bare defaults; every pipe block form places has its own
        // values.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(SHAPE, Shape.RUN));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHAPE);
    }
}
