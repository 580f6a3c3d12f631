package com.cylaro.mod.casino.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A rope post that links up with neighbouring rope posts on each horizontal side.
 *
 * <p>Every connection is read from the neighbouring blocks; a side is connected exactly when the
 * block next to it is also a rope.
 */
public final class RopeBlock extends Block {

    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    private static final Map<Direction, BooleanProperty> SIDES = Map.of(
            Direction.NORTH, NORTH,
            Direction.EAST, EAST,
            Direction.SOUTH, SOUTH,
            Direction.WEST, WEST);

    // The post standing in the middle of the block.
    private static final VoxelShape POST =
            Block.box(5, 0, 5, 11, 16, 11);
    // The rope reaching to the north side; turned for the other sides.
    private static final double[] ROPE_NORTHWARD = {7, 9, 0, 9, 12, 7};

    // One shape per combination of connected sides, indexed by a bit per side's 2D data value.
    private final VoxelShape[] shapes = new VoxelShape[16];

    public RopeBlock(BlockBehaviour.Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false));
        // Every one of the 16 combinations is built once here, so getShape only does an array
        // lookup.
        for (int bits = 0; bits < 16; bits++) {
            VoxelShape shape = POST;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if ((bits >> d.get2DDataValue() & 1) != 0) {
                    shape = Shapes.or(shape,
                            TrimBlock.turned(ROPE_NORTHWARD, d));
                }
            }
            shapes[bits] = shape;
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // Rebuilds the same bit index the constructor used, from the state's four side flags.
        int bits = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (state.getValue(SIDES.get(d))) {
                bits |= 1 << d.get2DDataValue();
            }
        }
        return shapes[bits];
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(NORTH, EAST, SOUTH, WEST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockState state = defaultBlockState();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // A side connects only to another RopeBlock. Neighbouring ropes update their own side
            // through updateShape.
            state = state.setValue(SIDES.get(d),
                    ctx.getLevel().getBlockState(ctx.getClickedPos().relative(d)).getBlock() instanceof RopeBlock);
        }
        return state;
    }

    // Connect or disconnect a side whenever the neighbour on that side changes.
    @Override
    protected BlockState updateShape(BlockState state, Direction direction,
            BlockState other, LevelAccessor level, BlockPos pos,
            BlockPos otherPos) {
        // Vertical neighbours never change the state, since a rope only links sideways.
        return direction.getAxis().isHorizontal()
                ? state.setValue(SIDES.get(direction), other.getBlock() instanceof RopeBlock)
                : state;
    }
}
